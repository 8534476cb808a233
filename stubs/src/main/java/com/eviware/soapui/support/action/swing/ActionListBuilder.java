// Stand-in for the functional-test platform's builder of action lists from registered groups (no part holds the platform).
package com.eviware.soapui.support.action.swing;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.SoapUIAction;
import com.eviware.soapui.support.action.SoapUIActionGroup;
import com.eviware.soapui.support.action.SoapUIActionMapping;

public class ActionListBuilder {
    /** The actions of the item's group: its class name plus "Actions" plus the suffix. */
    public static <T extends ModelItem> ActionList buildActions(T modelItem, String suffix, boolean requireEnabled) {
        return buildActions(modelItem.getClass().getSimpleName() + "Actions" + suffix, modelItem, requireEnabled);
    }

    /** The actions of the registered group, each a delegate to its action on the item. */
    public static <T extends ModelItem> ActionList buildActions(String actionGroupId, T modelItem, boolean requireEnabled) {
        DefaultActionList actions = new DefaultActionList();
        SoapUIActionGroup<T> group = SoapUI.getActionRegistry().getActionGroup(actionGroupId);
        if (group == null) {
            return actions;
        }
        for (SoapUIActionMapping mapping : group.getActionMappings(modelItem)) {
            if (mapping.getActionId() == null && mapping.getParam() == ActionMapping.Type.INSERT) {
                // The actions of the group named by the mapping, at this place.
                actions.addActions(buildActions(mapping.getName(), modelItem, requireEnabled));
                continue;
            }
            if (mapping.getActionId() == null) {
                // One separator between two sections that show something.
                if (actions.getActionCount() > 0 && actions.getActionAt(actions.getActionCount() - 1) != null) {
                    actions.addSeparator();
                }
                continue;
            }
            SoapUIAction<T> action = SoapUI.getActionRegistry().getAction(mapping.getActionId());
            if (action != null && (!requireEnabled || applies(action, modelItem))) {
                // A mapping by id alone takes the action's own name and description.
                actions.addAction(new SwingActionDelegate<>(mapping.getName() != null ? mapping
                        : new SoapUIActionMapping(mapping.getActionId(), action.getName(), action.getDescription(),
                        mapping.getKeyStroke(), mapping.getIconPath(), mapping.getParam()), action, modelItem));
            }
        }
        return actions;
    }

    /** An annotated action only for items of its target type; a target provider only where it is enabled. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean applies(SoapUIAction action, ModelItem modelItem) {
        ActionConfiguration configuration = action.getClass().getAnnotation(ActionConfiguration.class);
        return (configuration == null || configuration.targetType().isInstance(modelItem))
                && (!(action instanceof TargetProvider) || ((TargetProvider) action).shouldBeEnabledFor(modelItem))
                && action.applies(modelItem);
    }

    /** The popup actions of an item: those of its own group. */
    public <T extends ModelItem> ActionList buildActionList(T modelItem) {
        return buildActions(modelItem, "", true);
    }

    /** The actions offered for several items at once: none but those of the first item's group "Multi". */
    public ActionList buildMultiActionList(ModelItem[] modelItems) {
        return modelItems.length == 0 ? new DefaultActionList() : buildActions(modelItems[0], "Multi", true);
    }
}
