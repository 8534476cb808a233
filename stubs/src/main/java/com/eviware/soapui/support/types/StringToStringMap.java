// Stand-in for the functional-test platform's map of string values, e.g. a form's values by label
// (no part holds the platform).
package com.eviware.soapui.support.types;

import java.util.HashMap;

public class StringToStringMap extends HashMap<String, String> {
}
