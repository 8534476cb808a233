// Stand-in for the functional-test platform's AbstractSampleProjectImporter (no part holds the platform).
package com.eviware.soapui.ui;

public abstract class AbstractSampleProjectImporter {
}
