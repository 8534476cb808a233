package com.welvitro.ready.cmd.runner.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.support.ConsoleDialogs;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.slm.LicenseFixture;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The runner's licence check logs in through the licence client's command-line flow, against the
 * licence-server stand-in, and reports its refusal.
 */
public class SoapUIProTestCaseRunnerTest {
    private static LicenseFixture fixture;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        fixture = new LicenseFixture();
    }

    @AfterClass
    public static void stopServer() {
        fixture.close();
    }

    @Test
    public void commandLineAccessKeyAtTheLicenceServerIsRefused() throws Exception {
        File project = folder.newFile("shop-soapui-project.xml");
        Files.write(project.toPath(), "<soapui-project name='Shop'/>".getBytes(StandardCharsets.UTF_8));
        SoapUIProTestCaseRunner runner = new SoapUIProTestCaseRunner("Runner");
        List<String> output = new ArrayList<>();
        runner.outputHandler = output::add;

        assertEquals(-1, runner.runFromCommandLine(new String[]{"-licenseServer", "http://localhost:" + fixture.port,
                "-accessKey", "key", project.getPath()}));
        assertEquals(List.of("Runner needs a valid functional-testing licence: the licence status is NO_LICENSES"), output);
        // a run from the command line asks nothing in a window, even where a display is set
        assertTrue(UISupport.getDialogs() instanceof ConsoleDialogs);

        // where no licence server listens, nobody on the command line answers the question to
        // retry: the run ends in the same refusal
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        output.clear();
        assertEquals(-1, runner.runFromCommandLine(new String[]{"-licenseServer", "http://localhost:" + closedPort,
                "-accessKey", "key", project.getPath()}));
        assertEquals(List.of("Runner needs a valid functional-testing licence: the licence status is NO_LICENSES"), output);

        // inside the program, with no key or secret of its own, it resumes a stored login: none here
        InProcessSoapUIProTestCaseRunner inProcess = new InProcessSoapUIProTestCaseRunner();
        inProcess.setRunnerOutputHandler(output::add);
        inProcess.setProjectFile(project.getPath());
        output.clear();
        assertFalse(inProcess.run());
        assertEquals(List.of(inProcess.getTitle() + " needs a valid functional-testing licence: not logged in to a licence server"), output);
    }
}
