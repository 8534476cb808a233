package com.welvitro.ready.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceLoopTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.recipe.teststeps.DataSourceTestStepStruct;
import com.welvitro.ready.recipe.teststeps.DelayTestStepStruct;
import com.welvitro.ready.recipe.teststeps.TestCaseStruct;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class JsonRecipeParserTest {
    private final ObjectRecipeParser parser = new JsonRecipeParser();

    @Test
    public void recipeBecomesProjectWhoseDataSourceLoopsOverItsNestedRequest() throws Exception {
        List<String> paths = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes());
            }
        });
        server.start();
        try {
            String recipe = "{'testSteps': ["
                    + "{'type': 'Properties', 'properties': {'base': 'http://localhost:" + server.getAddress().getPort() + "'}},"
                    + "{'type': 'DataSource', 'name': 'Items', 'dataSource': {'grid': {'id': ['7', '8'], 'size': ['S', 'L']}},"
                    + " 'testSteps': [{'type': 'REST Request', 'name': 'Get item', 'method': 'GET',"
                    + "  'URI': '${Properties 1#base}/items/${Items#id}/${Items#size}',"
                    + "  'assertions': [{'type': 'Valid HTTP Status Codes', 'name': 'OK', 'validStatusCodes': [200]},"
                    + "                 {'type': 'Response SLA', 'maxResponseTime': 10000}]}]},"
                    + "{'type': 'Groovy', 'script': 'assert true'}]}";
            WsdlProjectPro project = parser.parse(recipe.replace('\'', '"'));

            WsdlTestCase testCase = project.getTestSuiteAt(0).getTestCaseAt(0);
            assertEquals(5, testCase.getTestStepCount());
            assertEquals("Properties 1", testCase.getTestStepAt(0).getName());
            WsdlDataSourceTestStep dataSource = (WsdlDataSourceTestStep) testCase.getTestStepAt(1);
            assertEquals("Items", dataSource.getName());
            assertEquals(2, dataSource.getPropertyCount());
            RestTestRequestStep request = (RestTestRequestStep) testCase.getTestStepAt(2);
            assertEquals("Get item", request.getName());
            List<WsdlMessageAssertion> assertions = request.getAssertions();
            assertEquals("OK", assertions.get(0).getName());
            assertEquals(WsdlMessageAssertion.RESPONSE_SLA, assertions.get(1).getType());
            WsdlDataSourceLoopTestStep loop = (WsdlDataSourceLoopTestStep) testCase.getTestStepAt(3);
            assertEquals("Items", loop.getDataSourceStep());
            assertEquals("Get item", loop.getTargetStep());
            assertEquals("Groovy Script 1", testCase.getTestStepAt(4).getName());

            WsdlTestCaseRunner runner = testCase.run(new StringToObjectMap(), false);
            assertEquals(TestRunner.Status.FINISHED, runner.getStatus());
            assertEquals(List.of("/items/7/S", "/items/8/L"), paths);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void generatedDataSourceMakesItsRowsFromItsGenerators() throws Exception {
        String recipe = "{'testSteps': [{'type': 'DataSource', 'dataSource': {'dataGen': {'numberOfRows': 4, 'dataGenerators': ["
                + "{'type': 'Integer', 'propertyName': 'n', 'generationMode': 'Sequential', 'minimumValue': 10, 'maximumValue': 20, 'incrementBy': 5},"
                + "{'type': 'Value from Set', 'propertyName': 'colour', 'values': ['red', 'blue'], 'generationMode': 'Sequential', 'duplicationFactor': 2}]}},"
                + " 'testSteps': [{'type': 'Groovy', 'script': 'context.setProperty(QrowsQ, (context.getProperty(QrowsQ) ?: QQ) + context.expand(Q${DataSource 1#n}/${DataSource 1#colour} Q))'}]}]}";
        WsdlTestCase testCase = parser.parse(recipe.replace('\'', '"').replace("Q", "'")).getTestSuiteAt(0).getTestCaseAt(0);
        StringToObjectMap context = new StringToObjectMap();
        WsdlTestCaseRunner runner = testCase.run(context, false);

        assertEquals(TestRunner.Status.FINISHED, runner.getStatus());
        assertEquals("10/red 15/red 20/blue 10/blue ", runner.getRunContext().getProperty("rows"));
    }

    @Test
    public void testServerReadsARecipeBodyAsTheParserDoes() throws Exception {
        TestCaseStruct testCase = new ObjectMapper().readValue("{\"testSteps\": [{\"type\": \"DataSource\", \"dataSource\": "
                + "{\"file\": {\"file\": \"rows.csv\"}}, \"testSteps\": [{\"type\": \"Delay\", \"delay\": 5}]}]}", TestCaseStruct.class);

        DataSourceTestStepStruct dataSource = (DataSourceTestStepStruct) testCase.testSteps[0];
        assertEquals("rows.csv", dataSource.dataSource.file.file);
        assertEquals(5, ((DelayTestStepStruct) dataSource.testSteps[0]).delay);
    }

    @Test
    public void unknownAssertionOrStepTypeIsAParseError() {
        for (String step : new String[]{
                "{'type': 'REST Request', 'URI': 'http://localhost/', 'assertions': [{'type': 'No Such Assertion'}]}",
                "{'type': 'No Such Step'}"}) {
            try {
                parser.parse(("{'testSteps': [" + step + "]}").replace('\'', '"'));
                fail("parsed " + step);
            } catch (ParseException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("No Such"));
            }
        }
    }
}
