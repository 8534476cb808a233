// Stand-in for the functional-test platform's action list builder of a module: the builder of the
// first content provider that supports the item, else the default (no part holds the platform).
package com.eviware.soapui.support.action.swing;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.ui.ContentProvider;

import java.util.List;

public class ActionListBuilderProvider extends ActionListBuilder {
    private final List<ContentProvider> contentProviders;
    private final ActionListBuilder defaultBuilder;

    public ActionListBuilderProvider(List<ContentProvider> contentProviders, ActionListBuilder defaultBuilder) {
        this.contentProviders = contentProviders;
        this.defaultBuilder = defaultBuilder;
    }

    private ActionListBuilder builderFor(ModelItem modelItem) {
        for (ContentProvider contentProvider : contentProviders) {
            ActionListBuilder builder = contentProvider.getActionListBuilder(modelItem);
            if (builder != null) {
                return builder;
            }
        }
        return defaultBuilder;
    }

    @Override
    public <T extends ModelItem> ActionList buildActionList(T modelItem) {
        return builderFor(modelItem).buildActionList(modelItem);
    }

    @Override
    public ActionList buildMultiActionList(ModelItem[] modelItems) {
        return builderFor(modelItems.length == 0 ? null : modelItems[0]).buildMultiActionList(modelItems);
    }
}
