package com.welvitro.ready.security.actions;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;

/**
 * The popup actions of the security module: a project gets the module's open-project actions,
 * other items their own group's.
 */
public class SecurityModuleActionListBuilder extends ActionListBuilder {
    @Override
    public <T extends ModelItem> ActionList buildActionList(T modelItem) {
        if (modelItem instanceof WsdlProject) {
            return ActionListBuilder.buildActions("SecurityModuleTopLevelOpenProjectActions", modelItem, true);
        }
        return super.buildActionList(modelItem);
    }
}
