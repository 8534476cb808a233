// Stand-in for the functional-test platform's StarterPage (no part holds the platform).
package com.eviware.soapui.ui;

public class StarterPage {
}
