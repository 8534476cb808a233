package com.welvitro.ready.testserver.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Injector;
import com.netflix.governator.guice.LifecycleInjector;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.recipe.teststeps.TestCaseStruct;
import com.welvitro.ready.testserver.TestEngineDatabase;
import com.welvitro.ready.testserver.TestStepResultHandler;
import com.welvitro.ready.testserver.ValidFilePaths;
import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.audit.event.AuditEventType;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.dbi.UserStorageDBI;
import com.welvitro.ready.testserver.license.ReadyAPITestServerLicenseInitializerModule;
import com.welvitro.ready.testserver.log.HarMessageExchangeReader;
import com.welvitro.ready.testserver.log.HarMessageExchangeWriter;
import com.welvitro.ready.testserver.log.MessageExchangeReader;
import com.welvitro.ready.testserver.log.MessageExchangeWriter;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.TestJobSummary;
import com.welvitro.ready.testserver.resource.execution.ExecutionParameters;

import io.dropwizard.auth.AuthValueFactoryProvider;
import io.dropwizard.jackson.Jackson;
import io.dropwizard.jersey.DropwizardResourceConfig;
import io.dropwizard.jersey.jackson.JacksonFeature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.Principal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotAcceptableException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ServerProperties;
import org.jdbi.v3.core.Jdbi;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs projects and recipes through the test job routes against an HTTP server on this machine,
 * on an H2 database in a temp folder. The routes stand behind the licence filter, which the
 * refusing licence services close, so the test calls the resource that the filter guards.
 */
public class TestJobResourceTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private HttpServer server;
    private Injector injector;
    private TestJobResource resource;
    private UserDAO anna;
    private UserDAO boss;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        Jdbi jdbi = TestEngineDatabase.migrate(dir.getRoot());
        // the bindings of ReadyApiTestServerModule that the job routes use
        injector = LifecycleInjector.builder()
                .withBootstrapModule(new ReadyAPITestServerLicenseInitializerModule())
                .withModules(new ReadyApiCoreModule(), binder -> {
                    TestServerConfiguration configuration = new TestServerConfiguration();
                    configuration.setPdfReportsEnabled(true);
                    binder.bind(TestServerConfiguration.class).toInstance(configuration);
                    binder.bind(Jdbi.class).toInstance(jdbi);
                    binder.bind(MessageExchangeWriter.class).to(HarMessageExchangeWriter.class);
                    binder.bind(MessageExchangeReader.class).to(HarMessageExchangeReader.class);
                    binder.bind(TestStepResultHandler.class).asEagerSingleton();
                })
                .build().createInjector();
        resource = injector.getInstance(TestJobResource.class);
        UserStorageDBI users = injector.getInstance(UserStorageDBI.class);
        users.saveUser("anna", "secret1", false);
        users.saveUser("boss", "secret2", true);
        anna = users.getUserByName("anna");
        boss = users.getUserByName("boss");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static HttpServletRequest request(String contentType, String accept) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getContentType":
                            return contentType;
                        case "getHeader":
                            return "Accept".equalsIgnoreCase((String) args[0]) ? accept : null;
                        case "getRemoteAddr":
                            return "127.0.0.1";
                        default:
                            return null;
                    }
                });
    }

    private byte[] project() {
        String step = "<testStep type='restrequest' name='Get %s'><config endpoint='http://localhost:%d/%s'>"
                + "<assertion type='Valid HTTP Status Codes'><codes>200</codes></assertion></config></testStep>";
        int port = server.getAddress().getPort();
        return ("<soapui-project name='Shop'><testSuite name='Suite'>"
                + "<testCase name='Passing'>" + String.format(step, "ok", port, "ok") + "</testCase>"
                + "<testCase name='Failing'>" + String.format(step, "missing", port, "missing") + "</testCase>"
                + "</testSuite></soapui-project>").getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void projectRunsToAStoredReportWithItsTransactions() throws Exception {
        Response response = resource.postProjectTestjob(anna, new ByteArrayInputStream(project()),
                new ExecutionParameters().withAsync(false), request("application/xml", "application/json"));
        TestJobReport report = (TestJobReport) response.getEntity();
        assertEquals(TestJobSummary.StatusEnum.FAILED, report.getStatus());
        assertEquals(2, report.getTestSuiteResultReports().get(0).getTestCaseResultReports().size());
        String id = report.getTestjobId();

        List<?> jobs = (List<?>) resource.getTestjobs(anna, null).getEntity();
        assertEquals(1, jobs.size());
        assertEquals(TestJobSummary.StatusEnum.FAILED, ((TestJobSummary) jobs.get(0)).getStatus());
        assertEquals(0, ((List<?>) resource.getTestjobs(
                new UserDAO(99, "eve", "x", false, null), "ALL").getEntity()).size());

        JsonNode har = new ObjectMapper().readTree((String) resource.getTransactions(anna, id, null).getEntity());
        assertEquals(2, har.path("log").path("entries").size());

        String junit = (String) resource.getExecutionReport(anna, id, request(null, "application/junit+xml")).getEntity();
        assertTrue(junit, junit.contains("Failing") && junit.contains("<failure"));
        byte[] xlsx = (byte[]) resource.getExecutionReport(anna, id, request(null,
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")).getEntity();
        assertEquals("PK", new String(xlsx, 0, 2, StandardCharsets.US_ASCII));
        byte[] pdf = (byte[]) resource.getExecutionReport(anna, id, request(null, "application/pdf")).getEntity();
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
        try {
            resource.getExecutionReport(new UserDAO(99, "eve", "x", false, null), id, request(null, null));
            fail("another user's job");
        } catch (ForbiddenException expected) {
        }
    }

    @Test
    public void purgeWithoutADateKeepsTheNewestJobsAndTheAuditLogWithoutBoundsShowsIt() throws Exception {
        for (int i = 0; i < 3; i++) {
            resource.postProjectTestjob(anna, new ByteArrayInputStream(project()), new ExecutionParameters().withAsync(false), request("application/xml", null));
        }
        injector.getInstance(TestServerConfiguration.class).setMaxJobsToKeep(2);
        // the routes as the server's Jersey answers them, with its query parameter converters
        ApplicationHandler routes = new ApplicationHandler(DropwizardResourceConfig.forTesting()
                .property(ServerProperties.METAINF_SERVICES_LOOKUP_DISABLE, true)
                .register(new JacksonFeature(Jackson.newObjectMapper())).register(MultiPartFeature.class)
                .register(new AuthValueFactoryProvider.Binder<>(UserDAO.class))
                .register(resource).register(new AuditLogResource(injector.getInstance(AuditStorageDBI.class))));

        assertEquals(1, routes.apply(route("DELETE", "v1/testjobs")).get().getEntity());
        List<?> log = (List<?>) routes.apply(route("GET", "v1/auditlog")).get().getEntity();
        assertEquals(AuditEventType.DATABASE_PURGE, ((AuditEvent) log.get(0)).getEventType());
    }

    @Test
    public void fileSinkWritesANewFileIntoAnAllowedFolder() throws Exception {
        File allowed = dir.newFolder("allowed");
        TestServerConfiguration configuration = injector.getInstance(TestServerConfiguration.class);
        configuration.setAllowedFilePaths(List.of(allowed.getPath()));
        new ValidFilePaths(configuration);
        String project = "<soapui-project name='Sink'><testSuite name='Suite'><testCase name='Write'>"
                + "<testStep type='datasink' name='Out'><config><dataSink type='File' fileName='" + new File(allowed, "out.csv") + "'/></config>"
                + "<properties><property><name>a</name><value>1</value></property></properties></testStep>"
                + "</testCase></testSuite></soapui-project>";
        Response response = resource.postProjectTestjob(anna, new ByteArrayInputStream(project.getBytes(StandardCharsets.UTF_8)),
                new ExecutionParameters().withAsync(false), request("application/xml", null));
        assertEquals(TestJobSummary.StatusEnum.FINISHED, ((TestJobReport) response.getEntity()).getStatus());
        assertEquals("a\n1\n", new String(Files.readAllBytes(new File(allowed, "out.csv").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void excelReportOfAProjectWhoseNameIsNoSheetName() throws Exception {
        byte[] project = "<soapui-project name='Shop: v1/v2'><testSuite name='Suite'><testCase name='Empty'/></testSuite></soapui-project>"
                .getBytes(StandardCharsets.UTF_8);
        byte[] xlsx = (byte[]) resource.postProjectTestjob(anna, new ByteArrayInputStream(project), new ExecutionParameters().withAsync(false),
                request("application/xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")).getEntity();
        assertEquals("PK", new String(xlsx, 0, 2, StandardCharsets.US_ASCII));
    }

    @Test
    public void priorityChangeWithoutItsParameterIsABadRequest() throws Exception {
        ApplicationHandler routes = new ApplicationHandler(DropwizardResourceConfig.forTesting()
                .property(ServerProperties.METAINF_SERVICES_LOOKUP_DISABLE, true)
                .register(new JacksonFeature(Jackson.newObjectMapper())).register(MultiPartFeature.class)
                .register(new AuthValueFactoryProvider.Binder<>(UserDAO.class)).register(resource));
        assertEquals(400, routes.apply(route("PUT", "v1/testjobs/abc/priority")).get().getStatus());
    }

    /** A request of the signed-in admin, with no query parameters. */
    private ContainerRequest route(String method, String path) {
        SecurityContext admin = new SecurityContext() {
            public Principal getUserPrincipal() {
                return boss;
            }

            public boolean isUserInRole(String role) {
                return true;
            }

            public boolean isSecure() {
                return false;
            }

            public String getAuthenticationScheme() {
                return BASIC_AUTH;
            }
        };
        return new ContainerRequest(URI.create("/"), URI.create("/" + path), method, admin, new MapPropertiesDelegate(), null);
    }

    @Test
    public void recipeRunsAsAProjectAndRefusedJobsAnswerClientErrors() throws Exception {
        String recipe = "{'testSteps': [{'type': 'REST Request', 'method': 'GET', 'URI': 'http://localhost:"
                + server.getAddress().getPort() + "/ok', 'assertions': [{'type': 'Valid HTTP Status Codes', 'validStatusCodes': [200]}]}]}";
        TestCaseStruct testCase = new ObjectMapper().readValue(recipe.replace('\'', '"'), TestCaseStruct.class);
        Response response = resource.postRecipeExecution(anna, testCase, false, null, request("application/json", "application/json"));
        assertEquals(TestJobSummary.StatusEnum.FINISHED, ((TestJobReport) response.getEntity()).getStatus());

        try {
            resource.postRecipeExecution(anna, testCase, true, null, request("application/json", "application/pdf"));
            fail("a report type needs async=false");
        } catch (NotAcceptableException expected) {
        }
        try {
            resource.postProjectTestjob(anna, new ByteArrayInputStream(project()),
                    new ExecutionParameters().withAsync(false).withPriorityJob(true), request("application/xml", null));
            fail("only an admin may queue a priority job");
        } catch (ForbiddenException expected) {
        }
        try {
            resource.postProjectTestjob(anna, new ByteArrayInputStream("no project".getBytes(StandardCharsets.UTF_8)),
                    new ExecutionParameters(), request("application/xml", null));
            fail("a file that is no project");
        } catch (BadRequestException expected) {
            assertEquals("Couldn't read project file.", expected.getMessage());
        }
    }
}
