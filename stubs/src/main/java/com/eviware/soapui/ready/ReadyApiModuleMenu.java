// Stand-in for the functional-test platform's menus of a module: one menu a registered action group,
// enabled for the item selected now (no part holds the platform).
package com.eviware.soapui.ready;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;

import javax.swing.JMenu;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReadyApiModuleMenu {
    private final Object owner;
    private final Map<String, String> menuGroups = new LinkedHashMap<>();
    private final List<JMenu> menus = new ArrayList<>();
    private String enabledProjectActionGroup;
    private ModelItem currentModelItem;

    public ReadyApiModuleMenu(Object owner) {
        this.owner = owner;
    }

    public void addMenu(String label, String actionGroup) {
        menuGroups.put(label, actionGroup);
    }

    public void setEnabledProjectActionGroup(String actionGroup) {
        enabledProjectActionGroup = actionGroup;
    }

    public void setCurrentModelItem(ModelItem modelItem) {
        currentModelItem = modelItem;
        enableMenuItemsForCurrentModelItem();
    }

    protected ModelItem getCurrentModelItem() {
        return currentModelItem;
    }

    public List<JMenu> buildMenus() {
        menus.clear();
        for (Map.Entry<String, String> group : menuGroups.entrySet()) {
            menus.add(buildMenu(group.getKey(), group.getValue()));
        }
        return menus;
    }

    protected JMenu buildMenu(String label, String actionGroup) {
        JMenu menu = new JMenu(label);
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
