package com.eviware.soapui.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.impl.settings.SettingsImpl;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlProjectRunner;
import com.eviware.soapui.impl.wsdl.WsdlTestCasePro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.reporting.engine.jasper.JasperReportEngine;
import com.eviware.soapui.reporting.engine.jasper.SoapUIJasperReportManager;
import com.eviware.soapui.reporting.support.ReportTemplate;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.welvitro.ready.testserver.resource.report.PdfReportGenerator;
import com.welvitro.ready.testserver.util.Reports;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportEngineRegistryTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void setHome() {
        System.setProperty("soapui.home", home.getRoot().getPath());
    }

    private WsdlProjectPro sampleProject() throws Exception {
        String xml = "<soapui-project name='Sample'><testSuite name='Suite'>"
                + "<testCase name='Passing'><testStep type='groovy' name='Adds'><config><script>assert 1 + 1 == 2</script></config></testStep></testCase>"
                + "<testCase name='Failing'><testStep type='groovy' name='Breaks'><config><script>assert 1 == 2</script></config></testStep></testCase>"
                + "</testSuite></soapui-project>";
        File file = folder.newFile("sample-soapui-project.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return new WsdlProjectPro(file.getPath());
    }

    @Test
    public void writesTheResultsOfAProjectRunAsPdf() throws Exception {
        WsdlProjectPro project = sampleProject();
        ModelItemReport report = Reports.createModelItemReport(project);
        new WsdlProjectRunner(project, new StringToObjectMap()).start(false);

        byte[] pdf = new PdfReportGenerator().generateReport(report, folder.newFolder("report")).getBytes();
        report.release();

        String text = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
        assertTrue(text, text.contains("Project Report: Sample"));
        assertTrue(text, text.contains("2 steps run: 1 passed, 1 failed"));
        assertTrue(text, text.contains("Adds") && text.contains("PASS") && text.contains("Breaks") && text.contains("FAIL"));
    }

    @Test
    public void offersTheTemplatesOfTheReportsFolderByTheTypeItsFolderGives() throws Exception {
        File templates = new File(home.getRoot(), "reports/reports/testcase");
        templates.mkdirs();
        try (InputStream in = JasperReportEngine.class.getResourceAsStream("/com/eviware/soapui/reporting/engine/jasper/results.jrxml")) {
            Files.copy(in, new File(templates, "Brief.jrxml").toPath());
        }
        Files.write(new File(templates, "Brief-config.xml").toPath(),
                "<reportTemplate><name>Brief</name><reportType>PROJECT</reportType></reportTemplate>".getBytes(StandardCharsets.UTF_8));
        SoapUIJasperReportManager.getInstance().reloadAll();
        WsdlTestCasePro testCase = (WsdlTestCasePro) sampleProject().getTestSuiteAt(0).getTestCaseAt(1);
        ModelItemReport report = Reports.createModelItemReport(testCase);
        new WsdlTestCaseRunner(testCase, new StringToObjectMap()).start(false);

        GeneratableReport[] reports = ReportEngineRegistry.getAvailableReports(report);
        assertEquals("TestCase Report", reports[0].getName());
        assertEquals("Brief", reports[1].getName());
        String pdf = reports[1].generate(null, new String[]{"PDF"}, folder.newFolder("brief").getPath())[0];
        String text = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
        assertTrue(text, text.contains("Brief: Failing") && text.contains("1 steps run: 0 passed, 1 failed"));
    }

    @Test
    public void keepsTheLineBreaksOfAReportFileWhenItLoadsAndSyncs() throws Exception {
        File file = new File(home.getRoot(), "reports/reports/monitor/Lines.jrxml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "<jasperReport><title><band><staticText><text>First line\nSecond line</text></staticText></band></title></jasperReport>".getBytes(StandardCharsets.UTF_8));
        SoapUIJasperReportManager manager = SoapUIJasperReportManager.getInstance();
        manager.reloadAll();
        ReportTemplate report = manager.getAllGlobalReports().get("Lines");
        assertTrue(report.getData(), report.getData().contains("First line\nSecond line"));

        Files.write(file.toPath(), "<jasperReport><title><band><staticText><text>Third line\nFourth line</text></staticText></band></title></jasperReport>".getBytes(StandardCharsets.UTF_8));
        file.setLastModified(file.lastModified() + 5000);
        manager.sync(report);
        assertTrue(report.getData(), report.getData().contains("Third line\nFourth line"));
    }

    @Test
    public void writesAnAllureResultATestCaseThatRan() throws Exception {
        WsdlProjectPro project = sampleProject();
        ModelItemReport report = Reports.createModelItemReport(project.getTestSuiteAt(0));
        new WsdlProjectRunner(project, new StringToObjectMap()).start(false);

        GeneratableReport allure = ReportEngineRegistry.getAvailableReports(report)[1];
        String results = allure.generate(new SettingsImpl(), new String[0], folder.getRoot().getPath())[0];

        File[] files = new File(results).listFiles((dir, name) -> name.endsWith("-result.json"));
        assertEquals(2, files.length);
        String all = Files.readString(files[0].toPath()) + Files.readString(files[1].toPath());
        assertTrue(all, all.contains("\"name\":\"Failing\"") && all.contains("\"status\":\"failed\""));
        assertTrue(all, all.contains("\"name\":\"Adds\"") && all.contains("\"status\":\"passed\""));
    }
}
