/*
 * Keeps a toolbar environment selector in step with the project behind the current model-item
 * selection. The constructor registers the instance on the core event bus so that selection
 * messages reach updateComboBox. That method resolves the project, then either clears the combo or
 * swaps its listeners when the project differs from the one held. The field currentProject is the
 * shared state: rebuild sets it, release clears it, and the sameness check reads it. Old listeners
 * are detached before new ones are attached.
 */
package com.welvitro.ready.functional.view;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.environment.EnvironmentChangeListener;
import com.eviware.soapui.model.environment.EnvironmentComboBoxListener;
import com.eviware.soapui.model.support.EnvironmentComboBoxHolder;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.utils.TargetProviderUtil;
import com.welvitro.ready.ui.toolbar.ToolbarItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.engio.mbassy.listener.Handler;

public class EnvironmentsComboBoxComponent implements ToolbarItem {

    /**
     * Alpha 0 makes the wrapper panel background fully transparent on platforms other than Mac.
     */
    private static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);
    private JComboBox<String> envComboBox;

    private EnvironmentComboBoxHolder comboBoxHolder;
    private EnvironmentComboBoxListener environmentListener;
    private EnvironmentChangeListener projectListener;
    private WsdlProjectPro currentProject;
    private JPanel wrapperPanel;

    public EnvironmentsComboBoxComponent() {
        ReadyApiCoreModule.getEventBus().register(this);
        prepareComponent();
    }

    private void prepareComponent() {
        wrapperPanel = new JPanel(new FlowLayout());
        wrapperPanel.setBackground(UISupport.isMac() ? Color.WHITE : TRANSPARENT_COLOR);

        envComboBox = new JComboBox<>();
        envComboBox.setToolTipText("Selects an Environment");

        // Using one size for preferred, minimum and maximum fixes the combo at 190x22 on Mac or
        // 175x22 elsewhere, whatever the layout offers.
        Dimension preferredSize = UISupport.isMac() ? new Dimension(190, 22) : new Dimension(175, 22);
        envComboBox.setPreferredSize(preferredSize);
        envComboBox.setMinimumSize(preferredSize);
        envComboBox.setMaximumSize(preferredSize);

        wrapperPanel.setBorder(new EmptyBorder(8, 0, 0, 0));
        wrapperPanel.add(envComboBox);
    }

    @Handler
    public void updateComboBox(ModelItemSelectionMessage selectionMessage) {
        WsdlProjectPro project = (WsdlProjectPro) TargetProviderUtil.getModelItemForType(selectionMessage.getItemSelected(),
                WsdlProjectPro.class);
        // The selection does not belong to any project, so the combo is emptied and disabled and
        // no project is held.
        if (project == null) {
            release();
            return;
        }

        // Listeners are rebuilt only when the project changes, so repeated selections inside one
        // project keep the existing combo contents and listeners.
        if (!isSameProjectAsPreviousOne(project)) {
            rebuild(project);
        }

        // This runs on every message, not just after a rebuild, so a closed project leaves the
        // combo disabled even though rebuild enabled it.
        envComboBox.setEnabled(project.isOpen());
    }

    private boolean isSameProjectAsPreviousOne(WsdlProjectPro project) {
        // Nulls become empty strings so the comparison cannot fail on a missing id, path or
        // previous project. For example, equal ids with different paths give false and trigger a
        // rebuild.
        String currentId = (project.getId() == null) ? "" : project.getId();
        String previousId = (getPreviousProjectId() == null) ? "" : getPreviousProjectId();
        Path currentPath = Paths.get((project.getPath() == null) ? "" : project.getPath());
        Path previousPath = Paths.get((getPreviousProjectPath() == null) ? "" : getPreviousProjectPath());

        // compareTo compares the two paths lexically and does not check the file system.
        if (currentId.equals(previousId) && (currentPath.compareTo(previousPath) == 0)) {
            return true;
        }
        return false;
    }

    private String getPreviousProjectPath() {
        if (currentProject == null) {
            return null;
        }
        return currentProject.getPath();
    }

    private String getPreviousProjectId() {
        if (currentProject == null) {
            return null;
        }
        return currentProject.getId();
    }

    private void rebuild(WsdlProjectPro selectedProject) {
        // Release must run before currentProject is overwritten, or the old project would keep its
        // listener attached.
        release();
        envComboBox.setEnabled(true);

        currentProject = selectedProject;
        buildListeners(selectedProject);
    }

    private void buildListeners(WsdlProjectPro selectedProject) {
        // The holder is created first because the project listener below is built on top of it.
        comboBoxHolder = new EnvironmentComboBoxHolder(selectedProject, envComboBox);
        comboBoxHolder.updateComboBox();

        environmentListener = new EnvironmentComboBoxListener(selectedProject);
        envComboBox.addActionListener(environmentListener);

        projectListener = new EnvironmentChangeListener(selectedProject, comboBoxHolder);
        selectedProject.addProjectListener(projectListener);
    }

    private void release() {
        if (comboBoxHolder != null) {
            comboBoxHolder.release();
        }

        if (environmentListener != null) {
            envComboBox.removeActionListener(environmentListener);
        }

        // The project listener is removed only when a project is held; nulling it afterwards makes
        // the next sameness check treat any project as new.
        if (currentProject != null) {
            currentProject.removeProjectListener(projectListener);
        }

        currentProject = null;

        envComboBox.removeAllItems();
        envComboBox.setEnabled(false);
    }

    @Override
    public JComponent getComponent() {
        return wrapperPanel;
    }

    @Override
    public int getToolbarIndex() {
        return 2;
    }
}
