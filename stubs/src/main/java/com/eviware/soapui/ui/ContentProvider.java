// Stand-in for the functional-test platform's content provider of a module screen: the items it
// supports, and their menus, toolbar group, action lists and selection handling (no part holds the platform).
package com.eviware.soapui.ui;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.welvitro.ready.actions.transactionlog.LogItemSelectedMessage;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.messages.InspectableSelectedMessage;

import javax.swing.JMenu;
import java.util.List;

public interface ContentProvider {
    boolean accepts(ModelItem modelItem);

    boolean canExclude(Class<? extends ModelItem> modelItemClass);

    boolean isModelItemSupported(ModelItem modelItem);

    /** The module's main menus for the item, or null when the provider does not support it. */
    List<JMenu> getMainMenuItems(ModelItem selectedModelItem, SoapUIDesktop desktop);

    String getMainToolbarGroupId(ModelItem selectedModelItem);

    ActionListBuilder getActionListBuilder(ModelItem selectedModelItem);

    void toggleMenus(ModelItem modelItem);

    /** Whether the provider processed the selection. */
    boolean handleModelItemSelected(ModelItemSelectionMessage message);

    void handleModelItemDeleted(ModelItemDeletionMessage message);

    void handleLogItemSelected(LogItemSelectedMessage message);

    /** Whether the provider showed the inspectable. */
    boolean handleInspectableSelected(InspectableSelectedMessage message);
}
