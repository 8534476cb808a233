package com.welvitro.ready.dashboard.tiles;

import static org.junit.Assert.assertEquals;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.support.types.StringToObjectMap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The test case status tile counts a finished run by the results of its steps.
 */
public class TestCaseStatusTileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFailedRunCountsEachStepByItsOwnResult() throws Exception {
        File file = folder.newFile("shop-soapui-project.xml");
        Files.write(file.toPath(), ("<soapui-project name='Shop'><testSuite name='Suite'><testCase name='Case'>"
                + "<testStep type='properties' name='Passes'/>"
                + "<testStep type='groovy' name='Fails'><config><script>assert false</script></config></testStep>"
                + "<testStep type='delay' name='Never'><config><delay>1</delay></config></testStep>"
                + "</testCase></testSuite></soapui-project>").getBytes(StandardCharsets.UTF_8));
        WsdlTestCaseRunner runner = new WsdlTestCaseRunner(new WsdlProjectPro(file.getPath())
                .getTestSuiteByName("Suite").getTestCaseByName("Case"), new StringToObjectMap());
        runner.start(false);

        TestCaseStatusHelper.RunResults results = TestCaseStatusHelper.extractRunResultsFromRunner(runner);
        assertEquals(1, results.passed);
        assertEquals(1, results.failed);
        assertEquals(1, results.unknown);
    }
}
