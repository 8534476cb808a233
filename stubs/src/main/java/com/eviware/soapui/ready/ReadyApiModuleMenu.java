// Stand-in for the functional-test platform's menus of a module: one menu a registered action group,
// enabled for the item selected now (no part holds the platform).
package com.eviware.soapui.ready;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;

import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import net.engio.mbassy.listener.Handler;

import javax.swing.JMenu;
import java.util.ArrayList;
import java.util.List;

public class ReadyApiModuleMenu {
    private final Object owner;
    private final List<String[]> menuGroups = new ArrayList<>();
    private final List<JMenu> menus = new ArrayList<>();
    private String enabledProjectActionGroup;
    private ModelItem currentModelItem;

    public ReadyApiModuleMenu(Object owner) {
        this.owner = owner;
        ReadyApiCoreModule.getEventBus().register(this);
    }

    /** The menus follow the item selected in the navigator. */
    @Handler
    public void handleModelItemSelection(ModelItemSelectionMessage message) {
        setCurrentModelItem(message.getItemSelected());
    }

    /** Adds a menu; several menus may share a label (only one of them is shown at a time). */
    public ReadyApiModuleMenu addMenu(String label, String actionGroup) {
        menuGroups.add(new String[]{label, actionGroup});
        return this;
    }

    public void setEnabledProjectActionGroup(String actionGroup) {
        enabledProjectActionGroup = actionGroup;
    }

    public void setCurrentModelItem(ModelItem modelItem) {
        currentModelItem = modelItem;
        if (!menus.isEmpty()) {
            enableMenuItemsForCurrentModelItem();
        }
    }

    protected ModelItem getCurrentModelItem() {
        return currentModelItem;
    }

    public List<JMenu> buildMenus() {
        menus.clear();
        for (String[] group : menuGroups) {
            menus.add(buildMenu(group[0], group[1]));
        }
        return menus;
    }

    protected JMenu buildMenu(String label, String actionGroup) {
        return buildMenu(new JMenu(label), actionGroup);
    }

    /** Fills the menu with the actions of the group. */
    protected JMenu buildMenu(JMenu menu, String actionGroup) {
        ActionList actions = buildActionsForActionGroup(actionGroup);
        for (int i = 0; i < actions.getActionCount(); i++) {
            if (actions.getActionAt(i) == null) {
                menu.addSeparator();
            } else {
                menu.add(actions.getActionAt(i));
            }
        }
        return menu;
    }

    protected ActionList buildActionsForActionGroup(String actionGroup) {
        return ActionListBuilder.buildActions(actionGroup, currentModelItem, false);
    }

    protected void enableMenuItemsForCurrentModelItem() {
        for (JMenu menu : menus) {
            menu.setEnabled(currentModelItem != null || enabledProjectActionGroup == null);
        }
    }

    public List<JMenu> getMenus() {
        return menus;
    }

    public JMenu getMenu(int index) {
        return menus.get(index);
    }

    public JMenu getMenu(String label) {
        for (JMenu menu : menus) {
            if (menu.getText().equals(label)) {
                return menu;
            }
        }
        return null;
    }

    public JMenu get(int index) {
        return getMenu(index);
    }
}
