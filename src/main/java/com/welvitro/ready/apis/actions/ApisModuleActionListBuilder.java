package com.welvitro.ready.apis.actions;

import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;

/**
 * The popup actions of the APIs module: a REST API gets the module's REST API actions, other
 * items their own group's.
 */
public class ApisModuleActionListBuilder extends ActionListBuilder {
    @Override
    public <T extends ModelItem> ActionList buildActionList(T modelItem) {
        if (modelItem instanceof RestService) {
            return ActionListBuilder.buildActions("ApisModuleTopLevelRestApiActions", modelItem, true);
        }
        return super.buildActionList(modelItem);
    }
}
