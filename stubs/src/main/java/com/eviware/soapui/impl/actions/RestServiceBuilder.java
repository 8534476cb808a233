// Stand-in for the functional-test platform's RestServiceBuilder (no part holds the platform): a URL
// becomes a REST service of the project with the URL's host as endpoint and its path as resource.
package com.eviware.soapui.impl.actions;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import org.w3c.dom.Element;

import java.net.MalformedURLException;
import java.net.URL;

public class RestServiceBuilder {
    /** The GET request of the new resource. */
    public RestRequest createRestService(WsdlProject project, String url) throws MalformedURLException {
        URL parsed = new URL(url);
        String path = parsed.getPath().isEmpty() ? "/" : parsed.getPath();
        RestService service = (RestService) project.addNewInterface(parsed.getHost(), AbstractRestService.TYPE);
        service.addEndpoint(parsed.getProtocol() + "://" + parsed.getAuthority());
        Element resource = (Element) service.getConfig().getDomNode().appendChild(
                service.getConfig().getDomNode().getOwnerDocument().createElement("resource"));
        resource.setAttribute("path", path);
        resource.setAttribute("name", path);
        Element request = (Element) resource.appendChild(resource.getOwnerDocument().createElement("request"));
        request.setAttribute("name", path);
        request.setAttribute("method", "GET");
        return new RestRequest(new RestResource(service, new ModelItemConfig(resource)), new ModelItemConfig(request));
    }
}
