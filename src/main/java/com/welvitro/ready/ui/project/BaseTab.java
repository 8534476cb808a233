package com.welvitro.ready.ui.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.welvitro.ready.ui.project.definitions.Definition;
import com.welvitro.ready.ui.project.definitions.DefinitionRegistry;
import com.welvitro.soapui.ui.components.filechooser.FileHintTextField;
import com.welvitro.soapui.ui.dialogs.tabbed.TabbedDialogModel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * A tab of the import-API dialog for one project. Its settings are kept under a prefix made of the
 * settings class's name and the tab's type.
 */
public abstract class BaseTab implements TabbedDialogModel.Tab {
    private final WsdlProject project;
    private final Class<?> settingSetClass;
    private final int index;
    private JPanel component;
    protected TabbedComponentListener tabbedComponentListener = message -> {
    };

    protected BaseTab(WsdlProject project, Class<?> settingSetClass, int index) {
        this.project = project;
        this.settingSetClass = settingSetClass;
        this.index = index;
    }

    protected abstract JPanel buildComponent();

    public abstract String getSelectedApi();

    public abstract String getHelpUrl();

    public abstract String getHelpLink();

    @Override
    public JComponent getComponent() {
        if (component == null) {
            component = buildComponent();
        }
        return component;
    }

    @Override
    public void setTabbedComponentListener(TabbedComponentListener listener) {
        tabbedComponentListener = listener;
    }

    protected WsdlProject getProject() {
        return project;
    }

    protected int getIndex() {
        return index;
    }

    protected String getSettingsPrefix() {
        return settingSetClass.getName() + "@" + getType();
    }

    protected JLabel buildLightLabel(String text) {
        return new JLabel(text);
    }

    protected JComboBox<Definition> buildComboBox(DefinitionRegistry registry) {
        return new JComboBox<>(registry.getDefinitions().toArray(new Definition[0]));
    }

    /**
     * Enter on the combo box does the tab's work, as the dialog's OK button does.
     */
    protected void registerComboboxEnterKeyAction(JComboBox<?> comboBox) {
        comboBox.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "addApi");
        comboBox.getActionMap().put("addApi", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addApi();
            }
        });
    }

    protected FileHintTextField buildFileHintField(String hintText, File currentDirectory) {
        return new FileHintTextField(hintText, currentDirectory);
    }

    protected void closeParentWindow() {
        Window window = SwingUtilities.getWindowAncestor(getComponent());
        if (window != null) {
            window.dispose();
        }
    }
}
