package com.welvitro.ready.testserver.resource.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectValidatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sandboxProhibitsGroovyStepsOnTopOfTheStepsTheServerCannotRun() throws Exception {
        String xml = "<soapui-project name='p'><testSuite name='s'><testCase name='c'>"
                + "<testStep type='groovy' name='Script'><config><script>1</script></config></testStep>"
                + "<testStep type='mockresponse' name='Mock'/>"
                + "<testStep type='delay' name='Wait'><config><delay>1</delay></config></testStep>"
                + "</testCase></testSuite></soapui-project>";
        File file = folder.newFile("p-soapui-project.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        WsdlProjectPro project = new WsdlProjectPro(file.getPath());

        List<String> problems = new ProjectValidator().validate(project);
        assertEquals(1, problems.size());
        assertTrue(problems.get(0), problems.get(0).contains("Mock"));

        // what ReadyApiTestServerDockerMain does when TestEngineSandbox=true
        ProjectValidator.prohibitTestStep("groovy");
        problems = new ProjectValidator().validate(project);
        assertEquals(2, problems.size());
        assertTrue(problems.get(0), problems.get(0).contains("Script"));
    }
}
