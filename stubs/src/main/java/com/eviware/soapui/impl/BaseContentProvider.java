// Stand-in for the functional-test platform's base of a content provider: it supports the items it
// accepts, and a selection of one of them asks whether the inspector must be hidden (no part holds the platform).
package com.eviware.soapui.impl;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.ui.ContentProvider;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.actions.transactionlog.LogItemSelectedMessage;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.messages.InspectableSelectedMessage;

public abstract class BaseContentProvider implements ContentProvider {
    private final ReadyApiEventBus eventBus;
    private final InspectorHost inspectorHost;

    protected BaseContentProvider(ReadyApiEventBus eventBus, InspectorHost inspectorHost) {
        this.eventBus = eventBus;
        this.inspectorHost = inspectorHost;
    }

    protected ReadyApiEventBus getEventBus() {
        return eventBus;
    }

    protected InspectorHost getInspectorHost() {
        return inspectorHost;
    }

    public boolean isModelItemSupported(ModelItem modelItem) {
        return modelItem != null && accepts(modelItem);
    }

    protected boolean isRequest(ModelItem modelItem) {
        return modelItem instanceof Request;
    }

    /** Whether the inspector must be hidden: it shows another item than the selected one. */
    protected boolean performInspectorChecks(ModelItemSelectionMessage message) {
        return inspectorHost != null && message.getItemSelected() != null;
    }

    public void toggleMenus(ModelItem modelItem) {
    }

    public boolean handleModelItemSelected(ModelItemSelectionMessage message) {
        return isModelItemSupported(message.getItemSelected());
    }

    public void handleModelItemDeleted(ModelItemDeletionMessage message) {
    }

    public void handleLogItemSelected(LogItemSelectedMessage message) {
    }

    public boolean handleInspectableSelected(InspectableSelectedMessage message) {
        return false;
    }
}
