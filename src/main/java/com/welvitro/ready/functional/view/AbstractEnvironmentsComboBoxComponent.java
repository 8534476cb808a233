/*
 * Keeps a toolbar combo box of environments in step with whichever project the user has selected.
 * The instance registers itself on the event bus, and each selection message is resolved to its
 * owning project. A new project, or a forced selection, tears down the old holder and listeners
 * and wires fresh ones, while a selection outside any project empties and disables the box.
 * Opening the popup reports the action given to the constructor.
 */
package com.welvitro.ready.functional.view;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.model.environment.EnvironmentChangeListener;
import com.eviware.soapui.model.environment.EnvironmentComboBoxListener;
import com.eviware.soapui.model.support.EnvironmentComboBoxHolder;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.swing.PopupMenuListenerAdapter;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.utils.TargetProviderUtil;
import com.welvitro.ready.ui.toolbar.ToolbarItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;

import net.engio.mbassy.listener.Handler;

public abstract class AbstractEnvironmentsComboBoxComponent implements ToolbarItem {
    /**
     * Alpha zero, so the wrapper panel shows whatever is behind it on non-Mac platforms.
     */
    private static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);
    private JComboBox<String> envComboBox;
    private EnvironmentComboBoxHolder comboBoxHolder;
    private EnvironmentComboBoxListener environmentListener;
    private EnvironmentChangeListener projectListener;
    /**
     * The project whose listeners are attached; null after release, which makes the identity check
     * compare against an empty id.
     */
    private WsdlProjectPro currentProject;
    private JPanel wrapperPanel;
    private ReadyApiActions environmentComboBoxClickAction;
    private EnvironmentPopupListener environmentComboBoxListener;

    public AbstractEnvironmentsComboBoxComponent(ReadyApiActions action) {
        this.environmentComboBoxClickAction = action;
        environmentComboBoxListener = new EnvironmentPopupListener();
        // Registration is what routes selection messages to the @Handler method below.
        EventBus.getEventBus().register(this);
        prepareComponent();
    }

    private void prepareComponent() {
        wrapperPanel = new JPanel(new FlowLayout());
        wrapperPanel.setBackground(UISupport.isMac() ? Color.WHITE : TRANSPARENT_COLOR);
        envComboBox = new JComboBox<>();
        envComboBox.setToolTipText("Selects an Environment");
        // Setting preferred, minimum and maximum to one size keeps the box from being stretched or
        // shrunk: 190 by 22 on Mac, 175 by 22 elsewhere.
        Dimension preferredSize = UISupport.isMac() ? new Dimension(190, 22) : new Dimension(175, 22);
        envComboBox.setPreferredSize(preferredSize);
        envComboBox.setMinimumSize(preferredSize);
        envComboBox.setMaximumSize(preferredSize);
        wrapperPanel.setBorder(new EmptyBorder(2, 0, 0, 0));
        wrapperPanel.add(envComboBox);
        envComboBox.addPopupMenuListener(environmentComboBoxListener);
    }

    @Handler
    public void updateComboBox(ModelItemSelectionMessage selectionMessage) {
        // Null here means the selected item belongs to no project.
        WsdlProjectPro project = (WsdlProjectPro) TargetProviderUtil.getModelItemForType(selectionMessage.getItemSelected(), WsdlProjectPro.class);
        if (project == null) {
            release();
            return;
        }
        // Rebuilding only on a real change avoids stacking duplicate listeners; a forced select
        // rebuilds even for the same project.
        if (!isSameProjectAsPreviousOne(project) || selectionMessage.shouldForceSelect()) {
            rebuild(project);
        }
        // Runs on every message, so a project that closes while still selected disables the box
        // without losing its listeners.
        envComboBox.setEnabled(project.isOpen());
    }

    /**
     * Ids are compared first, with null read as empty; paths are then compared by kind: two HTTP
     * paths by URI equality, two local paths by Path ordering, and a mix of one of each is never
     * the same. A malformed URI is logged and treated as a different project, which forces a
     * rebuild.
     */
    private boolean isSameProjectAsPreviousOne(WsdlProjectPro project) {
        String currentId = project.getId() == null ? "" : project.getId();
        String previousId = getPreviousProjectId() == null ? "" : getPreviousProjectId();
        if (!currentId.equals(previousId)) {
            return false;
        }
        String projectPath = project.getPath();
        String previousProjectPath = getPreviousProjectPath();
        boolean isProjectByHttp = PathUtils.isHttpPath(projectPath);
        boolean isPreviousProjectPathByHttp = PathUtils.isHttpPath(previousProjectPath);
        if (isProjectByHttp && isPreviousProjectPathByHttp) {
            try {
                URI currentUri = projectPath == null ? new URI("") : new URI(projectPath);
                URI previousUri = previousProjectPath == null ? new URI("") : new URI(previousProjectPath);
                return currentUri.equals(previousUri);
            } catch (URISyntaxException e) {
                Logging.getErrorLog().error(e);
                return false;
            }
        } else if (!isProjectByHttp && !isPreviousProjectPathByHttp) {
            // A null path becomes the empty path, so two null paths compare equal.
            Path currentPath = Paths.get(projectPath == null ? "" : projectPath);
            Path previousPath = Paths.get(previousProjectPath == null ? "" : previousProjectPath);
            if (currentPath.compareTo(previousPath) == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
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
        // Must come before the assignment below, since release needs the old project to detach its
        // listener.
        release();
        envComboBox.setEnabled(true);
        currentProject = selectedProject;
        buildListeners(selectedProject);
    }

    /**
     * The holder is built and filled first, because the project listener takes that same holder.
     */
    private void buildListeners(WsdlProjectPro selectedProject) {
        comboBoxHolder = new EnvironmentComboBoxHolder(selectedProject, envComboBox);
        comboBoxHolder.updateComboBox();
        environmentListener = new EnvironmentComboBoxListener(selectedProject);
        envComboBox.addActionListener(environmentListener);
        projectListener = new EnvironmentChangeListener(selectedProject, comboBoxHolder);
        selectedProject.addProjectListener(projectListener);
    }

    /**
     * Each part is nulled after release, so calling this again, as updateComboBox may, only clears
     * and disables the box.
     */
    private void release() {
        if (comboBoxHolder != null) {
            comboBoxHolder.release();
            comboBoxHolder = null;
        }
        if (environmentListener != null) {
            envComboBox.removeActionListener(environmentListener);
            environmentListener = null;
        }
        if (currentProject != null) {
            // The listener is only removed while a project is held, which is also the only time
            // one was added.
            currentProject.removeProjectListener(projectListener);
            projectListener = null;
        }
        currentProject = null;
        envComboBox.removeAllItems();
        envComboBox.setEnabled(false);
    }

    @Override
    public JComponent getComponent() {
        return wrapperPanel;
    }

    /**
     * Reports the configured action every time the drop-down list opens.
     */
    private class EnvironmentPopupListener extends PopupMenuListenerAdapter {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            Analytics.trackAction(environmentComboBoxClickAction);
        }
    }
}
