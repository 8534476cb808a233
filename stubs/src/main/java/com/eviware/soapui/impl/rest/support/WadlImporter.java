// Stand-in for the functional-test platform's WADL importer (no part holds the platform): reads the
// WADL and adds its base endpoints and resources (nested paths joined) to the REST service.
package com.eviware.soapui.impl.rest.support;

import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.support.definition.support.ReadyApiXmlException;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.support.CancelException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;

public class WadlImporter {
    private final RestService service;

    public WadlImporter(RestService service) {
        this.service = service;
    }

    public void initFromWadl(String url) throws ReadyApiXmlException, CancelException {
        Element application;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            String uri = PathUtils.isFilePath(url) && !url.startsWith("file:") ? new File(url).toURI().toString() : url;
            application = factory.newDocumentBuilder().parse(uri).getDocumentElement();
        } catch (Exception e) {
            throw new ReadyApiXmlException("Could not read the WADL " + url, e);
        }
        if (!"application".equals(application.getLocalName())) {
            throw new ReadyApiXmlException("Not a WADL: " + url, null);
        }
        service.setDefinition(url);
        for (Element resources : children(application, "resources")) {
            if (resources.hasAttribute("base")) {
                service.addEndpoint(resources.getAttribute("base"));
            }
            addResources(resources, "");
        }
    }

    private void addResources(Element parent, String parentPath) {
        for (Element resource : children(parent, "resource")) {
            String path = join(parentPath, resource.getAttribute("path"));
            Element config = (Element) service.getConfig().getDomNode().appendChild(
                    service.getConfig().getDomNode().getOwnerDocument().createElement("resource"));
            config.setAttribute("path", path);
            config.setAttribute("name", path);
            addResources(resource, path);
        }
    }

    private static String join(String parentPath, String path) {
        String child = path.startsWith("/") ? path : "/" + path;
        return parentPath.endsWith("/") ? parentPath + child.substring(1) : parentPath + child;
    }

    private static java.util.List<Element> children(Element parent, String localName) {
        java.util.List<Element> result = new java.util.ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName())) {
                result.add((Element) node);
            }
        }
        return result;
    }
}
