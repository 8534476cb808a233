package com.welvitro.ready.testserver.server;

import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.wsdl.submit.EnvironmentRequestFilter;
import com.eviware.soapui.impl.wsdl.support.http.ProxyUtils;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import com.welvitro.ready.testserver.resource.execution.ProjectExecutor;

/**
 * The environment filter, plus the proxy that a test job names: when the job's run context
 * holds a proxy host, its host, port and credentials take the place of the global proxy settings
 * for the requests of that run.
 */
public class ProxyOverrideRequestFilter extends EnvironmentRequestFilter {

    @Override
    public void filterRequest(PropertyExpansionContext context, AbstractHttpRequest<?> request) {
        super.filterRequest(context, request);
        Object host = context.getProperty(ProjectExecutor.TESTSERVER_PROXY_HOST);
        if (host == null || host.toString().isEmpty()) {
            return;
        }
        Object port = context.getProperty(ProjectExecutor.TESTSERVER_PROXY_PORT);
        context.setProperty(ProxyUtils.PROXY_HOST, port == null ? host : host + ":" + port);
        copy(context, ProjectExecutor.TESTSERVER_PROXY_USERNAME, ProxyUtils.PROXY_USERNAME);
        copy(context, ProjectExecutor.TESTSERVER_PROXY_PASSWORD, ProxyUtils.PROXY_PASSWORD);
    }

    private static void copy(PropertyExpansionContext context, String from, String to) {
        Object value = context.getProperty(from);
        if (value != null) {
            context.setProperty(to, value);
        }
    }
}
