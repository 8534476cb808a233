// Stand-in for the functional-test platform's toggle of one side of a split pane, named after the
// view item whose ToggleViewItemMessage it follows (no part holds the platform).
package com.eviware.soapui.ready;

import com.eviware.soapui.ui.ToggleViewItemMessage;

import java.awt.Component;

import javax.swing.JSplitPane;

import net.engio.mbassy.listener.Handler;

public class ToggleSplitPaneComponentAction {
    private final String name;
    private final Component component;
    private final JSplitPane splitPane;
    private final float defaultDividerLocation;

    public ToggleSplitPaneComponentAction(String name, Component component, JSplitPane splitPane, float defaultDividerLocation) {
        this.name = name;
        this.component = component;
        this.splitPane = splitPane;
        this.defaultDividerLocation = defaultDividerLocation;
    }

    @Handler
    public void handleToggleViewItemMessage(ToggleViewItemMessage message) {
        if (name.equals(message.getName()) && message.isSelected() != component.isVisible()) {
            toggle();
        }
    }

    public void toggle() {
        component.setVisible(!component.isVisible());
        if (component.isVisible()) {
            splitPane.setDividerLocation((double) defaultDividerLocation);
        }
        splitPane.revalidate();
    }
}
