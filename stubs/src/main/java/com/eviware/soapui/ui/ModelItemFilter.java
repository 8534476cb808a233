// Stand-in for the functional-test platform's ModelItemFilter (no part holds the platform).
package com.eviware.soapui.ui;

public interface ModelItemFilter {
}
