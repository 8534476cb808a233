// Stand-in for the functional-test platform's code-completion types of Groovy editors (no part
// holds the platform): the classes whose static fields scripts see as typed variables.
package com.eviware.soapui.impl.wsdl.panels.teststeps.support.autoCompletion;

public class SoapUITypeDeclarations {
    public static Class[] globalClasses = new Class[0];
}
