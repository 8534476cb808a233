// Stand-in for the functional-test platform's icon states (no part holds the platform).
package com.eviware.soapui.support.svg;

public enum SVGIconState {
    DEFAULT, HOVERED, PRESSED, DISABLED
}
