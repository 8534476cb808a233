package com.welvitro.ready.ui.project.definitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefinitionRegistryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anOpenApiDocumentBecomesARestServiceOfItsPathsAndOperationsAndAnotherDocumentFails() throws Exception {
        Definition swagger = new DefinitionRegistry().getDefinition("Swagger/OpenAPI");
        File pets = folder.newFile("pets.json");
        Files.writeString(pets.toPath(), "{\"openapi\": \"3.0.0\", \"info\": {\"title\": \"Pets\", \"version\": \"1\"},"
                + " \"servers\": [{\"url\": \"http://localhost:8080/v1\"}], \"paths\": {\"/pets\": {\"get\": {\"responses\": {\"200\":"
                + " {\"description\": \"ok\"}}}, \"post\": {\"responses\": {\"201\": {\"description\": \"ok\"}}}}, \"/owners\": {\"get\":"
                + " {\"responses\": {\"200\": {\"description\": \"ok\"}}}}}}");
        WsdlProject project = new WsdlProject();

        RestService service = (RestService) swagger.addApiToProject(project, pets.getPath());

        assertEquals("Pets", service.getName());
        assertEquals(List.of("http://localhost:8080/v1"), List.of(service.getEndpoints()));
        List<RestResource> resources = service.getAllResources();
        assertEquals(List.of("/pets", "/owners"), resources.stream().map(RestResource::getPath).collect(Collectors.toList()));
        assertEquals(List.of("GET POST", "GET"), resources.stream().map(resource -> methods(resource)).collect(Collectors.toList()));

        File other = folder.newFile("other.json");
        Files.writeString(other.toPath(), "{\"a\": 1}");
        try {
            swagger.addApiToProject(project, other.getPath());
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(other.getPath()));
        }
        assertEquals(1, project.getInterfaceCount());
    }

    private static String methods(RestResource resource) {
        StringBuilder methods = new StringBuilder();
        for (org.w3c.dom.Node node = resource.getConfig().getDomNode().getFirstChild(); node != null; node = node.getNextSibling()) {
            methods.append(methods.length() == 0 ? "" : " ").append(((org.w3c.dom.Element) node).getAttribute("method"));
        }
        return methods.toString();
    }
}
