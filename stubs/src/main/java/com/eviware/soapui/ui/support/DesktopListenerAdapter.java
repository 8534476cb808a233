// Stand-in for the functional-test platform's desktop listener adapter (no part holds the platform).
package com.eviware.soapui.ui.support;

import com.eviware.soapui.ui.desktop.DesktopListener;
import com.eviware.soapui.ui.desktop.DesktopPanel;

public class DesktopListenerAdapter implements DesktopListener {
    public void desktopPanelSelected(DesktopPanel desktopPanel) {
    }

    public void desktopPanelCreated(DesktopPanel desktopPanel) {
    }

    public void desktopPanelClosed(DesktopPanel desktopPanel) {
    }
}
