package com.welvitro.ready.ui.actions.toolbar;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JButtonBar;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * A toolbar action, enabled while the selected item belongs to a project, that opens a modal dialog
 * on that project: the component of the subclass above a row of OK, Cancel and Help buttons.
 */
public abstract class OpenProjectDependentModalDialogToolbarAction extends AbstractToolBarAction<ModelItem> {
    private String helpUrl;

    public OpenProjectDependentModalDialogToolbarAction(String name, String description) {
        super(name, description, ModelItem.class);
    }

    @Override
    public boolean shouldBeEnabledFor(ModelItem modelItem) {
        return ModelSupport.getModelItemProject(modelItem) instanceof WsdlProjectPro;
    }

    public String getName() {
        return (String) getValue(Action.NAME);
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    protected abstract Component buildComponent(WsdlProjectPro project);

    /** Lets the subclass rename or hide the dialog's buttons. */
    protected void changeButtons(JButtonBar buttonBar) {
    }

    @Override
    public void perform(ModelItem target, Object param) {
        perform((WsdlProjectPro) ModelSupport.getModelItemProject(target), param);
    }

    public void perform(WsdlProjectPro project, Object param) {
        JDialog dialog = new JDialog(UISupport.getMainFrame(), getName(), true);
        dialog.getContentPane().add(buildComponent(project), BorderLayout.CENTER);
        JButtonBar buttonBar = new JButtonBar();
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dialog.dispose());
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dialog.dispose());
        buttonBar.add(ok);
        buttonBar.add(cancel);
        if (helpUrl != null) {
            JButton help = new JButton("Help");
            help.addActionListener(e -> SoapUITools.openURL(UISupport.HELP_URL_ROOT + helpUrl));
            buttonBar.add(help);
        }
        changeButtons(buttonBar);
        dialog.getContentPane().add(buttonBar, BorderLayout.SOUTH);
        dialog.setSize(700, 500);
        UISupport.centerDialog(dialog);
        dialog.setVisible(true);
    }
}
