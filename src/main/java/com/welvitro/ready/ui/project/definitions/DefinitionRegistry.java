package com.welvitro.ready.ui.project.definitions;

import com.eviware.soapui.impl.WsdlInterfaceFactory;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.rest.support.WadlImporter;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.ModelItemNamer;
import io.swagger.parser.OpenAPIParser;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.servers.Server;
import io.swagger.v3.parser.core.models.SwaggerParseResult;
import org.w3c.dom.Element;

import java.net.URL;
import java.util.List;

/**
 * The definitions that a project imports, WSDL first, then WADL and Swagger/OpenAPI.
 */
public class DefinitionRegistry {
    private final List<Definition> definitions = List.of(
            new Definition(DefinitionType.WSDL, "WSDL Files (*.wsdl)", ".wsdl") {
                @Override
                public ModelItem addApiToProject(WsdlProject project, String url) throws Exception {
                    return WsdlInterfaceFactory.importWsdl(project, url, true)[0];
                }
            },
            new Definition(DefinitionType.WADL, "WADL Files (*.wadl)", ".wadl") {
                @Override
                public ModelItem addApiToProject(WsdlProject project, String url) throws Exception {
                    RestService service = (RestService) project.addNewInterface(
                            ModelItemNamer.createName("Service", project.getInterfaceList()), AbstractRestService.TYPE);
                    try {
                        new WadlImporter(service).initFromWadl(url);
                    } catch (Exception e) {
                        project.removeInterface(service);
                        throw e;
                    }
                    return service;
                }
            },
            new Definition(DefinitionType.SWAGGER, "Swagger/OpenAPI Files (*.json, *.yaml, *.yml)", ".json", ".yaml", ".yml") {
                @Override
                public ModelItem addApiToProject(WsdlProject project, String url) throws Exception {
                    return addSwagger(project, url);
                }
            });

    /**
     * Reads a Swagger 2.0 or OpenAPI 3 document (JSON or YAML, a file or a URL) into a REST service
     * named by its title: its servers as endpoints, a resource for each path with a method for each
     * of its operations.
     */
    private static RestService addSwagger(WsdlProject project, String url) throws Exception {
        SwaggerParseResult result = new OpenAPIParser().readLocation(url, null, null);
        OpenAPI openApi = result.getOpenAPI();
        if (openApi == null || openApi.getPaths() == null) {
            throw new Exception("Could not read the Swagger/OpenAPI definition " + url
                    + (result.getMessages() == null ? "" : ": " + String.join(", ", result.getMessages())));
        }
        RestService service = (RestService) project.addNewInterface(openApi.getInfo() == null || openApi.getInfo().getTitle() == null
                ? ModelItemNamer.createName("Service", project.getInterfaceList()) : openApi.getInfo().getTitle(), AbstractRestService.TYPE);
        service.setDefinition(url);
        for (Server server : openApi.getServers() == null ? List.<Server>of() : openApi.getServers()) {
            // A relative server URL is relative to where the document is served; for a file it gives no endpoint.
            String endpoint = PathUtils.isHttpPath(url) && !server.getUrl().contains("://")
                    ? new URL(new URL(url), server.getUrl()).toString() : server.getUrl();
            if (PathUtils.isHttpPath(endpoint)) {
                service.addEndpoint(endpoint);
            }
        }
        Element config = service.getConfig().getDomNode();
        openApi.getPaths().forEach((path, item) -> {
            Element resource = (Element) config.appendChild(config.getOwnerDocument().createElement("resource"));
            resource.setAttribute("path", path);
            resource.setAttribute("name", path);
            for (PathItem.HttpMethod method : item.readOperationsMap().keySet()) {
                Element restMethod = (Element) resource.appendChild(config.getOwnerDocument().createElement("method"));
                restMethod.setAttribute("name", method.name());
                restMethod.setAttribute("method", method.name());
            }
        });
        return service;
    }

    public List<Definition> getDefinitions() {
        return definitions;
    }

    public Definition getDefinition(String type) {
        for (Definition definition : definitions) {
            if (definition.getDefinitionType().getName().equals(type)) {
                return definition;
            }
        }
        return null;
    }
}
