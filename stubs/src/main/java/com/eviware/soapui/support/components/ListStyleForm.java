// Stand-in for the functional-test platform's form laid out as a list of rows (no part holds the
// platform).
package com.eviware.soapui.support.components;

public class ListStyleForm extends SimpleForm {
}
