// Stand-in for the functional-test platform's history of the desktop panels shown, newest last (no
// part holds the platform).
package com.eviware.soapui.ui.desktop;

import java.util.ArrayList;
import java.util.List;

public class DesktopHistory {
    private static final DesktopHistory INSTANCE = new DesktopHistory();
    private final List<DesktopPanel> panels = new ArrayList<>();

    public static DesktopHistory instance() {
        return INSTANCE;
    }

    public synchronized void panelShown(DesktopPanel panel) {
        panels.remove(panel);
        panels.add(panel);
    }

    public synchronized void panelClosed(DesktopPanel panel) {
        panels.remove(panel);
    }

    public synchronized List<DesktopPanel> getPanels() {
        return new ArrayList<>(panels);
    }
}
