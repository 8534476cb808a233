// Stand-in for the functional-test platform's default action list (no part holds the platform).
package com.eviware.soapui.support.action.swing;

import javax.swing.Action;
import java.util.ArrayList;
import java.util.List;

public class DefaultActionList implements ActionList {
    public static final Action SEPARATOR_ACTION = null;
    private final String label;
    private final List<Action> actions = new ArrayList<>();

    public DefaultActionList() {
        this(null);
    }

    public DefaultActionList(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getActionCount() {
        return actions.size();
    }

    public Action getActionAt(int index) {
        return actions.get(index);
    }

    public void addAction(Action action) {
        actions.add(action);
    }

    public void insertAction(Action action, int index) {
        actions.add(index, action);
    }

    public void addActions(ActionList other) {
        for (int i = 0; i < other.getActionCount(); i++) {
            actions.add(other.getActionAt(i));
        }
    }

    public void addSeparator() {
        actions.add(SEPARATOR_ACTION);
    }
}
