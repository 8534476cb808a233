// Stand-in for the functional-test platform's desktop listener (no part holds the platform).
package com.eviware.soapui.ui.desktop;

public interface DesktopListener {
    void desktopPanelSelected(DesktopPanel desktopPanel);

    void desktopPanelCreated(DesktopPanel desktopPanel);

    void desktopPanelClosed(DesktopPanel desktopPanel);
}
