// Stand-in for the functional-test platform's toolbar button of a registered action (no part holds
// the platform): the action's target is the selected model item when the action applies to it.
package com.eviware.soapui.support.action.swing;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.SoapUIAction;
import com.eviware.soapui.support.action.SoapUIActionMapping;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.ui.style.disabled.LicensedButton;
import com.welvitro.ready.ui.toolbar.ToolbarItem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import net.engio.mbassy.listener.Handler;

public class SwingToolbarActionDelegate extends AbstractAction implements ToolbarItem {
    private final SoapUIActionMapping mapping;
    private final SoapUIAction<ModelItem> action;
    private final int toolbarIndex;
    private ModelItem target;
    private LicensedButton button;

    public SwingToolbarActionDelegate(SoapUIActionMapping mapping, SoapUIAction<ModelItem> action, int toolbarIndex) {
        super(mapping.getName());
        this.mapping = mapping;
        this.action = action;
        this.toolbarIndex = toolbarIndex;
        putValue(SHORT_DESCRIPTION, mapping.getDescription());
        if (mapping.getIconPath() != null) {
            putValue(SMALL_ICON, UISupport.createImageIcon(mapping.getIconPath()));
        }
        setEnabled(false);
        ReadyApiCoreModule.getEventBus().register(this);
    }

    // Runs before the toolbar builder's handler (priority 90), which reads the target.
    @Handler(priority = 100)
    public void handleModelItemSelection(ModelItemSelectionMessage message) {
        ModelItem item = message.getItemSelected();
        target = item != null && action.applies(item) ? item : null;
    }

    public SoapUIAction<ModelItem> getAction() {
        return action;
    }

    public SoapUIActionMapping getMapping() {
        return mapping;
    }

    public ModelItem getTarget() {
        return target;
    }

    public void actionPerformed(ActionEvent e) {
        action.perform(target, mapping.getParam());
    }

    public JComponent getComponent() {
        if (button == null) {
            button = new LicensedButton(this);
        }
        return button;
    }

    public int getToolbarIndex() {
        return toolbarIndex;
    }

    public boolean needsMargin() {
        return false;
    }
}
