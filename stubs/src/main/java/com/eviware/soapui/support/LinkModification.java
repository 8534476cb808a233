// Stand-in for the functional-test platform's link-click modifiers (no part holds the platform).
package com.eviware.soapui.support;

public interface LinkModification {
    boolean isAltDown();

    boolean isControlDown();

    boolean isShiftDown();
}
