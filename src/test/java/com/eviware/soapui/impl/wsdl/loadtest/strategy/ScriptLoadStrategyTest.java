package com.eviware.soapui.impl.wsdl.loadtest.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.loadtest.WsdlLoadTest;
import com.eviware.soapui.impl.wsdl.loadtest.WsdlLoadTestRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.eviware.soapui.support.xml.XmlObjectConfigurationBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptLoadStrategyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startCore() {
        new SoapUICore(null);
    }

    private WsdlLoadTest loadTest() throws Exception {
        String xml = "<soapui-project name='Load'><testSuite name='Suite'><testCase name='Case'>"
                + "<testStep type='delay' name='Wait'><config><delay>20</delay></config></testStep>"
                + "</testCase></testSuite></soapui-project>";
        File file = folder.newFile("load-soapui-project.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        WsdlLoadTest loadTest = new WsdlLoadTest(new WsdlProjectPro(file.getPath()).getTestSuiteAt(0).getTestCaseAt(0), "Load");
        loadTest.setTimeLimit(400);
        return loadTest;
    }

    private WsdlLoadTestRunner run(WsdlLoadTest loadTest, String script) {
        LoadStrategy strategy = new ScriptLoadStrategy.Factory()
                .build(new XmlObjectConfigurationBuilder().add("script", script).finish(), loadTest);
        strategy.getConfigurationPanel();
        loadTest.setLoadStrategy(strategy);
        return loadTest.run(new StringToObjectMap(), false);
    }

    @Test
    public void theScriptSetsTheThreadsOfTheRunAndTheCountIsRestoredAfterIt() throws Exception {
        WsdlLoadTest loadTest = loadTest();
        loadTest.setTimeLimit(3000);
        WsdlLoadTestRunner runner = run(loadTest, "loadTestRunner.loadTest.name == 'Load' ? '3' : 1");

        assertEquals(3, runner.getPeakThreadCount());
        assertTrue(runner.getRunCount() >= 3);
        assertEquals(1, loadTest.getThreadCount());
    }

    @Test
    public void aRunWhoseStrategyPanelWasNeverBuiltRunsToo() throws Exception {
        WsdlLoadTest loadTest = loadTest();
        loadTest.setLoadStrategy(new ScriptLoadStrategy.Factory()
                .build(new XmlObjectConfigurationBuilder().add("script", "2").finish(), loadTest));
        WsdlLoadTestRunner runner = loadTest.run(new StringToObjectMap(), false);

        assertEquals(TestRunner.Status.FINISHED, runner.getStatus());
        assertEquals(2, runner.getPeakThreadCount());
    }

    @Test
    public void aScriptWithoutAResultOrWithAnErrorKeepsTheCount() throws Exception {
        WsdlLoadTest loadTest = loadTest();
        assertEquals(1, run(loadTest, "null").getPeakThreadCount());
        assertEquals(1, run(loadTest, "'many'").getPeakThreadCount());
        assertEquals(1, run(loadTest, "throw new IllegalStateException()").getPeakThreadCount());
    }

    @Test
    public void aNewScriptIsKeptInTheSettingsAndToldToTheLoadTest() throws Exception {
        WsdlLoadTest loadTest = loadTest();
        ScriptLoadStrategy strategy = (ScriptLoadStrategy) new ScriptLoadStrategy.Factory().create(loadTest);
        Object[] told = new Object[1];
        loadTest.addPropertyChangeListener(WsdlLoadTest.STRATEGY_CONFIG_PROPERTY, event -> told[0] = event.getNewValue());

        strategy.setScript("5");

        ScriptLoadStrategy rebuilt = (ScriptLoadStrategy) new ScriptLoadStrategy.Factory().build(strategy.getConfig(), loadTest);
        assertEquals("5", rebuilt.getScript());
        assertTrue(told[0].toString(), told[0].toString().contains("<script>5</script>"));
    }
}
