// Stand-in for the functional-test platform's DefaultWsdlProjectActionGroup (no part holds the platform).
package com.eviware.soapui.ready.actions;

public class DefaultWsdlProjectActionGroup {
}
