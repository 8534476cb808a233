// Stand-in for the functional-test platform's InspectorPanelWrapper (no part holds the platform).
package com.eviware.soapui.support.components;

public class InspectorPanelWrapper {
}
