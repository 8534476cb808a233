/*
 * Toolbar action that opens the new load test dialog for a project, built with the injected view
 * factory. It is enabled only for a non-null, open project. getTargetModelItem applies the same
 * check, so a closed project yields null as the target.
 */
package com.eviware.loadui.ui.actions.project;

import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.welvitro.loadui.view.test.add.NewLoadUITestDialog;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

import javax.swing.JDialog;

@ActionConfiguration(targetType = WsdlProjectPro.class)
public class NewLoadUITestAction extends AbstractToolBarAction<WsdlProjectPro> {
    private static final MessageSupport messages = MessageSupport.getMessages(NewLoadUITestAction.class);

    /**
     * Injected into the field after construction, so it is null until the injector sets it, and
     * perform needs it set.
     */
    @Inject
    private LoadUIViewFactory viewFactory;


    public NewLoadUITestAction() {
        super(messages.get("NewLoadUITestAction.Name"), messages.get("NewLoadUITestAction.Description"), WsdlProjectPro.class);
    }

    @Override
    public void perform(WsdlProjectPro target, Object param) {
        JDialog frame = new NewLoadUITestDialog(viewFactory, target);
        UISupport.showDialog(frame);
    }

    @Override
    public WsdlProjectPro getTargetModelItem() {
        // Calls the base getter twice; a closed project gives null instead of the project, so
        // callers see no target.
        return shouldBeEnabledFor(super.getTargetModelItem()) ? super.getTargetModelItem() : null;
    }

    @Override
    public boolean shouldBeEnabledFor(WsdlProjectPro modelItem) {
        // The null check comes first, so a missing target yields false instead of failing on
        // isOpen.
        return modelItem != null && modelItem.isOpen();
    }
}
