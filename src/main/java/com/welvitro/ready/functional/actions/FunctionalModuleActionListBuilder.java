/*
 * Picks the action list for a tree item by its type. Projects get the functional project group.
 * Functional model items get the functional model item group, built for their owning project. Any
 * other item, and every multi-selection, falls back to the default SoapUI builder.
 */
package com.welvitro.ready.functional.actions;

import com.eviware.soapui.SoapUIActionListBuilder;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;

public class FunctionalModuleActionListBuilder extends ActionListBuilder {

    SoapUIActionListBuilder soapUIDefault = new SoapUIActionListBuilder();

    public <T extends ModelItem> ActionList buildActionList(T modelItem) {
        if (modelItem instanceof Project) {
            return ActionListBuilder.buildActions(FunctionalActionGroups.FUNCTIONAL_MODULE_TOP_LEVEL_ENABLED_PROJECT_ACTIONS, modelItem, true);
        } else if (modelItem instanceof FunctionalModelItem) {
            // The group targets WsdlProject, so it is built against the node's project rather than
            // the node itself.
            return ActionListBuilder.buildActions(FunctionalActionGroups.FUNCTIONAL_MODEL_ITEM_ACTIONS, ((FunctionalModelItem) modelItem).getProject(), true);
        } else {
            return soapUIDefault.buildActionList(modelItem);
        }
    }

    /**
     * Multi-selections are not handled here; the default builder handles them.
     */
    public ActionList buildMultiActionList(ModelItem[] modelItems) {
        return soapUIDefault.buildMultiActionList(modelItems);
    }
}
