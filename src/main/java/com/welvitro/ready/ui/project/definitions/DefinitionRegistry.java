package com.welvitro.ready.ui.project.definitions;

import com.eviware.soapui.impl.WsdlInterfaceFactory;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.rest.support.WadlImporter;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.ModelItemNamer;

import java.util.List;

/**
 * The definitions that a project imports, WSDL first.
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
            });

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
