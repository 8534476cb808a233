// Stand-in for the functional-test platform's default action list builder: the actions of the
// groups registered for each model item (no part holds the platform).
package com.eviware.soapui;

import com.eviware.soapui.support.action.swing.ActionListBuilder;

public class SoapUIActionListBuilder extends ActionListBuilder {
}
