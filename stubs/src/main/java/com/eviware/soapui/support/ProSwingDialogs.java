// Stand-in for the functional-test platform's Swing dialogs of the desktop window (no part holds the platform).
package com.eviware.soapui.support;

import java.awt.Component;

public class ProSwingDialogs extends SwingDialogs {
    public ProSwingDialogs(Component parent) {
        super(parent);
    }
}
