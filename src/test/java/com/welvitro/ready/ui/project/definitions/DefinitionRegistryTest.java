package com.welvitro.ready.ui.project.definitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.eviware.soapui.ui.readydialog.steps.common.WsdlProjectBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
        File pets = pets("http://localhost:8080/v1");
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

    private File pets(String server) throws Exception {
        File pets = folder.newFile("pets.json");
        Files.writeString(pets.toPath(), "{\"openapi\": \"3.0.0\", \"info\": {\"title\": \"Pets\", \"version\": \"1\"},"
                + " \"servers\": [{\"url\": \"" + server + "\"}], \"paths\": {\"/pets\": {\"get\": {\"responses\": {\"200\":"
                + " {\"description\": \"ok\"}}}, \"post\": {\"responses\": {\"201\": {\"description\": \"ok\"}}}}, \"/owners\": {\"get\":"
                + " {\"responses\": {\"200\": {\"description\": \"ok\"}}}}}}");
        return pets;
    }

    @Test
    public void testCasesBuiltFromADefinitionSendTheirRequestsToItsEndpoint() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        File wsdl = folder.newFile("shop.wsdl");
        Files.writeString(wsdl.toPath(), "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
                + " xmlns:tns=\"urn:shop\" targetNamespace=\"urn:shop\"><message name=\"In\"><part name=\"body\" element=\"tns:GetPrice\"/></message>"
                + "<message name=\"Out\"><part name=\"body\" element=\"tns:GetPriceResponse\"/></message><portType name=\"Shop\"><operation name=\"GetPrice\">"
                + "<input message=\"tns:In\"/><output message=\"tns:Out\"/></operation></portType><binding name=\"ShopBinding\" type=\"tns:Shop\">"
                + "<soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/><operation name=\"GetPrice\"/></binding>"
                + "<service name=\"Shop\"><port name=\"ShopPort\" binding=\"tns:ShopBinding\"><soap:address location=\"" + base + "/shop\"/></port></service></definitions>");
        WsdlProjectPro project = new WsdlProjectPro();
        DefinitionRegistry registry = new DefinitionRegistry();
        RestService service = (RestService) registry.getDefinition("Swagger/OpenAPI").addApiToProject(project, pets(base + "/v1").getPath());
        WsdlInterface shop = (WsdlInterface) registry.getDefinition("WSDL").addApiToProject(project, wsdl.getPath());
        WsdlProjectBuilder builder = new WsdlProjectBuilder((WorkspaceImpl) SoapUI.getWorkspace());
        List<WsdlTestCase> testCases = new ArrayList<>(builder.createRESTFunctionalTests(false, service, builder.getResourcesForTests(service)));
        testCases.addAll(builder.createWsdlFunctionalTests(false, builder.getOperationsForTest(new WsdlInterface[]{shop})));
        try {
            for (WsdlTestCase testCase : testCases) {
                assertEquals(TestRunner.Status.FINISHED, testCase.run(new StringToObjectMap(), false).getStatus());
            }
        } finally {
            server.stop(0);
        }
        assertEquals(List.of("GET /v1/pets ", "GET /v1/owners "), requests.subList(0, 2));
        assertTrue(requests.get(2), requests.get(2).matches("POST /shop <\\w+:Envelope .*<\\w+:GetPrice xmlns:\\w+=\"urn:shop\"/>.*"));
    }

    private static String methods(RestResource resource) {
        StringBuilder methods = new StringBuilder();
        for (org.w3c.dom.Node node = resource.getConfig().getDomNode().getFirstChild(); node != null; node = node.getNextSibling()) {
            methods.append(methods.length() == 0 ? "" : " ").append(((org.w3c.dom.Element) node).getAttribute("method"));
        }
        return methods.toString();
    }
}
