// Stand-in for the functional-test platform's JMS session lookup (no part holds the platform).
// The sessions are the connection factories of the JNDI environment that the system properties or
// jndi.properties name (java.naming.factory.initial, java.naming.provider.url).
package com.eviware.soapui.impl.wsdl.submit.transports.jms.util;

import com.eviware.soapui.model.project.Project;

import hermes.Hermes;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class HermesUtils {

    public static Hermes getHermes(Project project, String sessionName) throws NamingException {
        InitialContext context = new InitialContext();
        context.lookup(sessionName);
        return new Hermes(context, sessionName);
    }
}
