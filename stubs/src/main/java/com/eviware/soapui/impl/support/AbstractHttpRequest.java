// Stand-in for the functional-test platform's HTTP request: method, endpoint, headers and body kept
// in the step's <config>, sent with the JDK HTTP client (no part holds the platform).
package com.eviware.soapui.impl.support;

import com.eviware.soapui.impl.rest.RestRequestInterface;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.submit.RequestFilter;
import com.eviware.soapui.impl.wsdl.submit.RequestTransportRegistry;
import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
import com.eviware.soapui.impl.wsdl.support.PathPropertyExternalDependency;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.impl.wsdl.submit.transports.http.support.metrics.SoapUIMetrics;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractHttpRequest<T extends TestStepConfig> {
    private static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();
    private final T config;

    protected AbstractHttpRequest(T config) {
        this.config = config;
    }

    private static List<RequestFilter> httpFilters() {
        try {
            return RequestTransportRegistry.getTransport("http").getRequestFilters();
        } catch (RequestTransportRegistry.MissingTransportException e) {
            return new ArrayList<>();
        }
    }

    private Element element() {
        return config.getConfigElement();
    }

    public String getEndpoint() {
        String endpoint = element().getAttribute("endpoint");
        return endpoint.isEmpty() ? null : endpoint;
    }

    public void setEndpoint(String endpoint) {
        element().setAttribute("endpoint", endpoint);
    }

    public RestRequestInterface.HttpMethod getMethod() {
        String method = element().getAttribute("method");
        return RestRequestInterface.HttpMethod.valueOf((method.isEmpty() ? defaultMethod() : method).toUpperCase());
    }

    public void setMethod(String method) {
        element().setAttribute("method", method);
    }

    protected String defaultMethod() {
        return "GET";
    }

    public String getMediaType() {
        String mediaType = element().getAttribute("mediaType");
        return mediaType.isEmpty() ? "application/json" : mediaType;
    }

    public String getRequestContent() {
        NodeList nodes = element().getElementsByTagName("request");
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    public void setRequestContent(String content) {
        NodeList nodes = element().getElementsByTagName("request");
        Element request = nodes.getLength() > 0 ? (Element) nodes.item(0)
                : (Element) element().appendChild(element().getOwnerDocument().createElement("request"));
        request.setTextContent(content);
    }

    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        NodeList nodes = element().getElementsByTagName("header");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element header = (Element) nodes.item(i);
            headers.put(header.getAttribute("name"), header.getAttribute("value"));
        }
        return headers;
    }

    public void setRequestHeader(String name, String value) {
        NodeList nodes = element().getElementsByTagName("header");
        for (int i = 0; i < nodes.getLength(); i++) {
            if (((Element) nodes.item(i)).getAttribute("name").equals(name)) {
                ((Element) nodes.item(i)).setAttribute("value", value);
                return;
            }
        }
        Element header = (Element) element().appendChild(element().getOwnerDocument().createElement("header"));
        header.setAttribute("name", name);
        header.setAttribute("value", value);
    }

    /** The files attached to the request (<attachment url="..." cached="true|false">). */
    public Attachment[] getAttachments() {
        NodeList nodes = element().getElementsByTagName("attachment");
        Attachment[] attachments = new Attachment[nodes.getLength()];
        for (int i = 0; i < attachments.length; i++) {
            Element attachment = (Element) nodes.item(i);
            attachments[i] = new Attachment() {
                public String getUrl() {
                    return attachment.getAttribute("url");
                }

                public boolean isCached() {
                    return Boolean.parseBoolean(attachment.getAttribute("cached"));
                }
            };
        }
        return attachments;
    }

    public int getAttachmentCount() {
        return getAttachments().length;
    }

    /** The files that the request reads: its attachments that are not cached in the project. */
    public List<ExternalDependency> getExternalDependencies() {
        List<ExternalDependency> dependencies = new ArrayList<>();
        for (Attachment attachment : getAttachments()) {
            if (!attachment.isCached()) {
                dependencies.add(new PathPropertyExternalDependency(attachment.getUrl(), ExternalDependency.Type.FILE));
            }
        }
        return dependencies;
    }

    public String getSslKeystore() {
        String keystore = element().getAttribute("sslKeystore");
        return keystore.isEmpty() ? null : keystore;
    }

    public void setSslKeystore(String keystore) {
        element().setAttribute("sslKeystore", keystore);
    }

    /** Lets the filters of the HTTP transport change the request before it is sent. */
    public void applyRequestFilters(PropertyExpansionContext context) {
        for (RequestFilter filter : httpFilters()) {
            filter.filterRequest(context, this);
        }
    }

    /** Sends the request with its properties expanded and returns the response; the metrics get the times. */
    public HttpResponse<String> submit(String endpoint, PropertyExpansionContext context, SoapUIMetrics metrics)
            throws IOException, InterruptedException {
        String body = getRequestContent();
        body = body == null ? "" : PropertyExpander.expandProperties(context, body);
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(PropertyExpander.expandProperties(context, endpoint)))
                .timeout(Duration.ofMinutes(5))
                .method(getMethod().name(), body.isEmpty() && getMethod() == RestRequestInterface.HttpMethod.GET
                        ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (!body.isEmpty()) {
            builder.header("Content-Type", getMediaType());
        }
        for (Map.Entry<String, String> header : getRequestHeaders().entrySet()) {
            builder.header(header.getKey(), PropertyExpander.expandProperties(context, header.getValue()));
        }
        metrics.setTimestamp(System.currentTimeMillis());
        metrics.getTotalTimer().start();
        metrics.getTimeToFirstByteTimer().start();
        HttpResponse<String> response = client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
        metrics.getTimeToFirstByteTimer().stop();
        metrics.getTotalTimer().stop();
        return response;
    }
}
