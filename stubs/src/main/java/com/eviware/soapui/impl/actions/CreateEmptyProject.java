// Stand-in for the functional-test platform's CreateEmptyProject (no part holds the platform).
package com.eviware.soapui.impl.actions;

public class CreateEmptyProject {
}
