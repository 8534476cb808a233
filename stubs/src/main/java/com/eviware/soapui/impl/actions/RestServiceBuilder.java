// Stand-in for the functional-test platform's RestServiceBuilder (no part holds the platform).
package com.eviware.soapui.impl.actions;

public class RestServiceBuilder {
}
