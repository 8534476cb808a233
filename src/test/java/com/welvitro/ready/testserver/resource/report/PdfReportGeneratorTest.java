package com.welvitro.ready.testserver.resource.report;

import static org.junit.Assert.assertTrue;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlProjectRunner;
import com.eviware.soapui.reporting.ModelItemReport;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.welvitro.ready.testserver.util.Reports;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfReportGeneratorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheResultsOfAProjectRunAsPdf() throws Exception {
        String xml = "<soapui-project name='Sample'><testSuite name='Suite'>"
                + "<testCase name='Passing'><testStep type='groovy' name='Adds'><config><script>assert 1 + 1 == 2</script></config></testStep></testCase>"
                + "<testCase name='Failing'><testStep type='groovy' name='Breaks'><config><script>assert 1 == 2</script></config></testStep></testCase>"
                + "</testSuite></soapui-project>";
        File file = folder.newFile("sample-soapui-project.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        WsdlProjectPro project = new WsdlProjectPro(file.getPath());
        ModelItemReport report = Reports.createModelItemReport(project);
        new WsdlProjectRunner(project, new StringToObjectMap()).start(false);

        byte[] pdf = new PdfReportGenerator().generateReport(report, folder.newFolder("report")).getBytes();
        report.release();

        String text = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
        assertTrue(text, text.contains("Project Report: Sample"));
        assertTrue(text, text.contains("2 steps run: 1 passed, 1 failed"));
        assertTrue(text, text.contains("Adds") && text.contains("PASS") && text.contains("Breaks") && text.contains("FAIL"));
    }
}
