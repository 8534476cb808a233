// Stand-in for the functional-test platform's list of Swing actions (no part holds the platform).
package com.eviware.soapui.support.action.swing;

import javax.swing.Action;

public interface ActionList {
    String getLabel();

    int getActionCount();

    Action getActionAt(int index);

    void addAction(Action action);

    void insertAction(Action action, int index);

    void addActions(ActionList actions);

    void addSeparator();
}
