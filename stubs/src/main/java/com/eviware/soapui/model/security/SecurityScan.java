// Stand-in for the functional-test platform's security scan of a test step (no part holds the
// platform; no scan engine stands behind it, so it sends no requests).
package com.eviware.soapui.model.security;

import com.eviware.soapui.support.UISupport;

import javax.swing.ImageIcon;

public class SecurityScan {
    private final String name;
    private boolean runOnlyOnce;

    public SecurityScan(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ImageIcon getIcon() {
        return UISupport.createImageIcon("/security_scan.png");
    }

    public boolean isRunOnlyOnce() {
        return runOnlyOnce;
    }

    public void setRunOnlyOnce(boolean runOnlyOnce) {
        this.runOnlyOnce = runOnlyOnce;
    }
}
