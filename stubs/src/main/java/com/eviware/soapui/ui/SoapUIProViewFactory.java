// Stand-in for the functional-test platform's factory of its Pro views (no part holds the
// platform; the Pro panels of 002 that it creates are not built yet).
package com.eviware.soapui.ui;

import com.google.inject.Singleton;

@Singleton
public class SoapUIProViewFactory {
}
