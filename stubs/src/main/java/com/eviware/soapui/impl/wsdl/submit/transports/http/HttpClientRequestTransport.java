// Stand-in for the functional-test platform's HTTP transport: the filters applied to each request,
// in order (no part holds the platform).
package com.eviware.soapui.impl.wsdl.submit.transports.http;

import com.eviware.soapui.impl.wsdl.submit.EnvironmentRequestFilter;
import com.eviware.soapui.impl.wsdl.submit.RequestFilter;
import com.eviware.soapui.impl.wsdl.submit.RequestTransport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpClientRequestTransport implements RequestTransport {
    private final List<RequestFilter> filters = new CopyOnWriteArrayList<>();

    public HttpClientRequestTransport() {
        filters.add(new EnvironmentRequestFilter());
    }

    public void addRequestFilter(RequestFilter filter) {
        filters.add(filter);
    }

    /** Puts the filter in the place of the first filter of that class; adds it when none is there. */
    public void replaceRequestFilter(Class<? extends RequestFilter> filterClass, RequestFilter filter) {
        for (int i = 0; i < filters.size(); i++) {
            if (filterClass.isInstance(filters.get(i))) {
                filters.set(i, filter);
                return;
            }
        }
        filters.add(filter);
    }

    public List<RequestFilter> getRequestFilters() {
        return filters;
    }
}
