/*
 * Jersey client filter that adds the given password, as the raw Authorization header value, when
 * the request has no such header, then passes the request down the filter chain. A header that is
 * already present is left unchanged.
 */
package com.welvitro.servicev.server.proxy;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

class BackwardCompatibilityAuthenticationClientFilter extends ClientFilter {

    private final String password;

    public BackwardCompatibilityAuthenticationClientFilter(String password) {
        super();
        this.password = password;
    }

    @Override
    public ClientResponse handle(ClientRequest request) throws ClientHandlerException {
        if (!request.getHeaders().containsKey("Authorization")) {
            request.getHeaders().add("Authorization", password);
        }

        return this.getNext().handle(request);
    }

}
