// Stand-in (for the load test runner) for the functional-test platform's project
// logging: names the project in the logging context, so each log line of the run shows it.
package com.eviware.soapui.support.log;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import org.apache.logging.log4j.ThreadContext;

public final class LoggingSupport {
    private LoggingSupport() {
    }

    public static void activateForProject(WsdlProject project) {
        ThreadContext.put("project", project.getName());
    }
}
