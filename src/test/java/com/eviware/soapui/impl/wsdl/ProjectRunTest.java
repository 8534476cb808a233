package com.eviware.soapui.impl.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.impl.wsdl.testcase.WsdlProjectRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.support.TestRunListenerAdapter;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectRunTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private File writeProject() throws Exception {
        String request = "<testStep type='restrequest' name='Get %s'><config endpoint='%s'>"
                + "<assertion type='Valid HTTP Status Codes'><codes>200</codes></assertion>"
                + "<assertion type='Response SLA Assertion'><SLA>10000</SLA></assertion></config></testStep>";
        String xml = "<soapui-project name='Shop' activeEnvironment='Local'>"
                + "<environment name='Local'><endpoint>http://localhost:" + server.getAddress().getPort() + "</endpoint></environment>"
                + "<testSuite name='Suite'>"
                + "<testCase name='Failing'>"
                + String.format(request, "missing", "/missing")
                + "<testStep type='delay' name='Never'><config><delay>1</delay></config></testStep>"
                + "</testCase><testCase name='Passing'>"
                + "<testStep type='properties' name='Expected'><properties><property><name>text</name><value>hello</value></property></properties></testStep>"
                + String.format(request, "ok", "/ok")
                + "<testStep type='groovy' name='Check'><config><script>"
                + "assert context.expand('${Get ok#Response}') == context.expand('${Expected#text}')</script></config></testStep>"
                + "</testCase></testSuite>"
                + "<testSuite name='Second'><testCase name='Wait'>"
                + "<testStep type='delay' name='Wait'><config><delay>200</delay></config></testStep>"
                + "</testCase></testSuite></soapui-project>";
        File file = folder.newFile("shop-soapui-project.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void runsEachCaseAgainstTheServerAndJudgesItByItsAssertions() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro(writeProject().getPath());
        WsdlProjectRunner runner = new WsdlProjectRunner(project, new StringToObjectMap());
        runner.start(false);

        assertEquals(TestRunner.Status.FAILED, runner.getStatus());
        List<TestSuiteRunner> suiteRunners = runner.getResults();
        assertEquals("the suite after the failed one runs", 2, suiteRunners.size());
        assertEquals(TestRunner.Status.FAILED, suiteRunners.get(0).getStatus());
        assertEquals(TestRunner.Status.FINISHED, suiteRunners.get(1).getStatus());
        TestCaseRunner failing = suiteRunners.get(0).getResults().get(0);
        TestCaseRunner passing = suiteRunners.get(0).getResults().get(1);
        assertEquals(TestRunner.Status.FINISHED, passing.getStatus());
        assertEquals(3, passing.getResults().size());
        assertEquals(TestRunner.Status.FAILED, failing.getStatus());
        List<TestStepResult> failed = failing.getResults();
        assertEquals("the step after the failed one does not run", 1, failed.size());
        assertEquals(TestStepResult.TestStepStatus.FAILED, failed.get(0).getStatus());
        assertTrue(failed.get(0).getMessages()[0].contains("404"));
    }

    @Test
    public void theListenersAtTheEndOfARunSeeItsTime() throws Exception {
        WsdlTestCase testCase = new WsdlProjectPro(writeProject().getPath()).getTestSuiteByName("Second").getTestCaseByName("Wait");
        long[] timeTaken = {-1};
        testCase.addTestRunListener(new TestRunListenerAdapter() {
            @Override
            public void afterRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
                timeTaken[0] = testRunner.getTimeTaken();
            }
        });
        new WsdlTestCaseRunner(testCase, new StringToObjectMap()).start(false);
        assertTrue(String.valueOf(timeTaken[0]), timeTaken[0] >= 200);
    }

    @Test
    public void savesAndLoadsTheProjectWithItsChanges() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro(writeProject().getPath());
        project.getTestSuiteByName("Suite").addNewTestCase("Added").addTestStep("delay", "Wait");
        project.setPropertyValue("token", "abc");
        File saved = new File(folder.getRoot(), "saved.xml");
        project.saveIn(saved);

        WsdlProjectPro loaded = new WsdlProjectPro(saved.getPath());
        assertEquals(3, loaded.getTestSuiteByName("Suite").getTestCaseCount());
        assertEquals("Wait", loaded.getTestSuiteByName("Suite").getTestCaseByName("Added").getTestStepAt(0).getName());
        assertEquals("abc", loaded.getPropertyValue("token"));
        assertEquals("Local", loaded.getActiveEnvironment().getName());
    }
}
