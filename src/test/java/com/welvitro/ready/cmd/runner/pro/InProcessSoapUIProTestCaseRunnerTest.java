package com.welvitro.ready.cmd.runner.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InProcessSoapUIProTestCaseRunnerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void runsNoTestCaseOfTheProjectWithoutALicence() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            File project = folder.newFile("shop-soapui-project.xml");
            Files.write(project.toPath(), ("<soapui-project name='Shop'><testSuite name='Suite'><testCase name='Get'>"
                    + "<testStep type='restrequest' name='Get'><config endpoint='http://localhost:" + server.getAddress().getPort()
                    + "/'/></testStep></testCase></testSuite></soapui-project>").getBytes(StandardCharsets.UTF_8));
            InProcessSoapUIProTestCaseRunner runner = new InProcessSoapUIProTestCaseRunner();
            List<String> output = new ArrayList<>();
            runner.setRunnerOutputHandler(output::add);
            runner.setProjectFile(project.getPath());
            runner.setTestSuite("Suite");
            runner.setTestCase("Get");

            assertFalse(runner.run());
            assertTrue(output.toString(), output.get(0).contains("needs a valid functional-testing licence"));
            assertEquals(0, runner.getTestCaseCount());
            assertEquals(0, requests.get());
            assertFalse(runner.cancel());
        } finally {
            server.stop(0);
        }
    }
}
