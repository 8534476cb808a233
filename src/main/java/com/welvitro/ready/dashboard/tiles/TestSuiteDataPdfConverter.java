/*
 * Builds XML reports from dashboard test suite data, turns that XML into HTML with a
 * caller-supplied XSL stylesheet, and renders the HTML into a PDF file. Each of the three XML
 * builders creates a fresh DOM, lets the base class add the common elements, then adds filter text
 * and the tile icon, appends one testcase element per test case and serializes the result to a
 * string. The usual order is an XML builder, then transformToHtml, then htmlToPdf. Failures at
 * each stage are logged through SoapUI rather than thrown, and the stage then returns null, an
 * empty string or nothing.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.lowagie.text.DocumentException;
import com.welvitro.ready.core.module.ModuleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class TestSuiteDataPdfConverter extends PdfConverterBase {
    private static final MessageSupport messages = MessageSupport.getMessages(TestSuiteDataPdfConverter.class);

    /**
     * Text that replaceStatus returns for any status that matches neither the finished nor the
     * failed display name.
     */
    public static final String UNKNOWN = messages.get("TestSuiteStatBase.Filter.Unknown");
    /**
     * Serves both as the key looked up in the tile settings and as the name of the filter element
     * written to the report.
     */
    public static final String TEST_SUITE_ELEMENT = "testSuite";
    /**
     * Used as a String.format pattern, and the selected test suite text is substituted into it in
     * addFilterElements.
     */
    private static final String testSuiteFilterText = messages.get("TestSuiteDataPdfConverter.TestSuiteFilter.text");
    private static final String statusFilterText = messages.get("TestSuiteDataPdfConverter.StatusFilter.text");
    /**
     * Pattern puts the month first, then the day, a four-digit year and a 24-hour time, and it is
     * shared by every report built here.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    /**
     * Added to every report by addIconElement, whichever of the three builders runs.
     */
    private static final ImageIcon TILE_ICON = UISupport.createImageIcon("/testsuite-icon-black.png");

    /**
     * Opens the target file before rendering, so if the file cannot be opened the error is logged
     * and no rendering is attempted. The stream is closed in the finally block whether or not
     * rendering succeeds. Only DocumentException is caught here, so any other exception from the
     * renderer propagates after the stream is closed.
     */
    public static void htmlToPdf(String html, File outputPdf) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(outputPdf);
        } catch (FileNotFoundException e) {
            SoapUI.logError(e, messages.get("TestSuiteDataPdfConverter.FileNotFound.Error"));
            return;
        }
        ITextRenderer renderer = new ITextRenderer();

        try {
            // The renderer needs its steps in this order: set the document, run layout, and only
            // then write the PDF to the stream.
            renderer.setDocumentFromString(html);
            renderer.layout();
            renderer.createPDF(os);
        } catch (DocumentException e) {
            SoapUI.logError(e, messages.get("TestSuiteDataPdfConverter.PdfRender.Error"));
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                SoapUI.logError(e, messages.get("TestSuiteDataPdfConverter.SaveFile.Error"));
            }
        }
    }

    /**
     * Builds the report for recent runs by flattening every suite's test cases into sibling
     * testcase elements under the root. Each testcase gets case_name, suite_name, project_name,
     * status, test_step_count, time_taken and lastRun children.
     */
    public static String recentDataToXml(List<TestSuiteRecentRunData> data, Map<String, String> tileSettings, String chartImagePath, String legendImagePath) {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;
        try {
            docBuilder = docFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            SoapUI.logError(e, messages.get("TestSuiteDataPdfConverter.XmlCreate.Error"));
        }

        Document doc = docBuilder.newDocument();
        // The common elements are added before the root is looked up and before the filter and
        // icon elements are attached.
        addCommonElements(doc, tileSettings, ModuleType.SOAPUI_NG);
        Element rootElement = getRootElement(doc);
        addFilterElements(doc, tileSettings);
        addIconElement(doc, TILE_ICON);

        // Nested iteration keeps list order. For example, two suites with three and one test cases
        // give four testcase elements, each repeating the name and project of its own suite.
        data.forEach(testSuite -> {
            testSuite.getTestCaseData().forEach(testCase -> {

                Element testCaseRoot = doc.createElement("testcase");
                rootElement.appendChild(testCaseRoot);

                Element testCaseName = doc.createElement("case_name");
                testCaseName.setTextContent(testCase.getName());
                testCaseRoot.appendChild(testCaseName);

                Element testSuiteName = doc.createElement("suite_name");
                testSuiteName.setTextContent(testSuite.getTestSuiteName());
                testCaseRoot.appendChild(testSuiteName);

                Element projectName = doc.createElement("project_name");
                projectName.setTextContent(testSuite.getProjectName());
                testCaseRoot.appendChild(projectName);

                Element status = doc.createElement("status");
                // The raw run status is mapped to the passed, failed or unknown label first, so
                // the styling below is chosen from that mapped label and not from the raw value.
                String statusText = replaceStatus(testCase.getStatus());
                status.setTextContent(statusText);
                addStatusTextStyle(status, statusText);
                testCaseRoot.appendChild(status);

                Element stepCount = doc.createElement("test_step_count");
                stepCount.setTextContent(new Long(testCase.getTestStepCount()).toString());
                testCaseRoot.appendChild(stepCount);

                Element timeTaken = doc.createElement("time_taken");
                timeTaken.setTextContent(new Long(testCase.getTimeTaken()).toString());
                testCaseRoot.appendChild(timeTaken);

                Element date = doc.createElement("lastRun");
                // The start time of the test case is written with the shared month-first pattern.
                date.setTextContent(formatter.format(testCase.getStarted()));
                testCaseRoot.appendChild(date);

            });
        });
        return getStringFromDocument(doc);
    }

    /**
     * Builds the trend report. It differs from the recent-run report in two ways: it can add chart
     * and legend image elements, and each testcase carries its suite's date string instead of a
     * formatted lastRun time.
     */
    public static String trendDataToXml(List<TestSuiteTrendData> data, Map<String, String> tileSettings, String chartImagePath, String legendImagePath) {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;
        try {
            docBuilder = docFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            SoapUI.logError(e, messages.get("TestSuiteStatConverter.XmlCreate.Error"));
        }
        Document doc = docBuilder.newDocument();
        addCommonElements(doc, tileSettings, ModuleType.SOAPUI_NG);
        Element rootElement = getRootElement(doc);
        addFilterElements(doc, tileSettings);
        addIconElement(doc, TILE_ICON);

        // The chart and legend are appended before any testcase element, so they come first in
        // document order. Either one is left out when its path is null.
        if (chartImagePath != null) {
            Element chart = doc.createElement("chart");
            chart.setAttribute("src", chartImagePath);
            rootElement.appendChild(chart);
        }
        if (legendImagePath != null) {
            Element legend = doc.createElement("legend");
            legend.setAttribute("src", legendImagePath);
            rootElement.appendChild(legend);
        }
        data.forEach(testSuite -> {
            testSuite.getTestCaseData().forEach(testCase -> {
                Element testCaseRoot = doc.createElement("testcase");
                rootElement.appendChild(testCaseRoot);

                // The date comes from the suite entry and not from the test case, so every case
                // under one suite shows the same date text.
                Element date = doc.createElement("date");
                date.setTextContent(testSuite.getDate());
                testCaseRoot.appendChild(date);

                Element testCaseName = doc.createElement("case_name");
                testCaseName.setTextContent(testCase.getName());
                testCaseRoot.appendChild(testCaseName);

                Element testSuiteName = doc.createElement("suite_name");
                testSuiteName.setTextContent(testSuite.getTestSuiteName());
                testCaseRoot.appendChild(testSuiteName);

                Element projectName = doc.createElement("project_name");
                projectName.setTextContent(testSuite.getProjectName());
                testCaseRoot.appendChild(projectName);

                Element status = doc.createElement("status");
                String statusText = replaceStatus(testCase.getStatus());
                status.setTextContent(statusText);
                addStatusTextStyle(status, statusText);
                testCaseRoot.appendChild(status);

                Element stepCount = doc.createElement("test_step_count");
                stepCount.setTextContent(new Long(testCase.getTestStepCount()).toString());
                testCaseRoot.appendChild(stepCount);

                Element timeTaken = doc.createElement("time_taken");
                timeTaken.setTextContent(new Long(testCase.getTimeTaken()).toString());
                testCaseRoot.appendChild(timeTaken);

            });
        });
        return getStringFromDocument(doc);
    }

    /**
     * Builds the trend report from table rows that are already flat. There is one testcase element
     * per row, and there is no suite loop.
     */
    public static String trendTableModelToXml(List<TestCaseTableModel> data, Map<String, String> tileSettings, String chartImagePath, String legendImagePath) {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;
        try {
            docBuilder = docFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            SoapUI.logError(e, messages.get("TestSuiteStatConverter.XmlCreate.Error"));
        }

        Document doc = docBuilder.newDocument();
        addCommonElements(doc, tileSettings, ModuleType.SOAPUI_NG);
        Element rootElement = getRootElement(doc);
        addFilterElements(doc, tileSettings);
        addIconElement(doc, TILE_ICON);

        if (chartImagePath != null) {
            Element chart = doc.createElement("chart");
            chart.setAttribute("src", chartImagePath);
            rootElement.appendChild(chart);
        }
        if (legendImagePath != null) {
            Element legend = doc.createElement("legend");
            legend.setAttribute("src", legendImagePath);
            rootElement.appendChild(legend);
        }
        data.forEach(testCase -> {
            Element testCaseRoot = doc.createElement("testcase");
            rootElement.appendChild(testCaseRoot);

            Element testCaseName = doc.createElement("case_name");
            testCaseName.setTextContent(testCase.getTestCaseName());
            testCaseRoot.appendChild(testCaseName);

            Element testSuiteName = doc.createElement("suite_name");
            testSuiteName.setTextContent(testCase.getTestSuiteName());
            testCaseRoot.appendChild(testSuiteName);

            Element projectName = doc.createElement("project_name");
            projectName.setTextContent(testCase.getProjectName());
            testCaseRoot.appendChild(projectName);

            Element status = doc.createElement("status");
            // The status text is taken from the row's status object as it is, without going
            // through replaceStatus.
            String statusText = testCase.getStatus().getText();
            status.setTextContent(statusText);
            addStatusTextStyle(status, statusText);
            testCaseRoot.appendChild(status);

            Element stepCount = doc.createElement("test_step_count");
            // The step count and time taken are objects here, and their toString output is written
            // directly. The lastRun value below is already a string.
            stepCount.setTextContent(testCase.getTestStepCount().toString());
            testCaseRoot.appendChild(stepCount);

            Element timeTaken = doc.createElement("time_taken");
            timeTaken.setTextContent(testCase.getTimeTaken().toString());
            testCaseRoot.appendChild(timeTaken);

            Element date = doc.createElement("lastRun");
            date.setTextContent(testCase.getLastRunDate());
            testCaseRoot.appendChild(date);

        });
        return getStringFromDocument(doc);
    }

    /**
     * Adds up to two filter captions under the root. Each caption is added only when its settings
     * value has content. For example, settings holding only testSuite set to "Login" give one
     * testSuite element whose text is the filter pattern filled with "Login", and no status
     * element.
     */
    protected static void addFilterElements(Document doc, Map<String, String> tileSettings) {
        Element rootElement = getRootElement(doc);
        String testSuiteText = tileSettings.get(TEST_SUITE_ELEMENT);
        if (StringUtils.hasContent(testSuiteText)) {
            Element testSuiteFilter = doc.createElement(TEST_SUITE_ELEMENT);
            testSuiteFilter.setTextContent(String.format(testSuiteFilterText, testSuiteText));
            rootElement.appendChild(testSuiteFilter);
        }
        String testStatusText = tileSettings.get("status");
        if (StringUtils.hasContent(testStatusText)) {
            // This root-level status element holds the filter caption. It is separate from the
            // status child inside each testcase.
            Element statusFilter = doc.createElement("status");
            statusFilter.setTextContent(String.format(statusFilterText, testStatusText));
            rootElement.appendChild(statusFilter);
        }
    }

    /**
     * Serializes the DOM with a transformer that has no stylesheet, which copies the document as
     * it is into a string. If the transformation fails, the error is logged and null is returned.
     */
    public static String getStringFromDocument(Document doc) {
        try {
            DOMSource domSource = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return writer.toString();
        } catch (TransformerException e) {
            SoapUI.logError(e, messages.get("TestSuiteDataPdfConverter.HtmlCreate.Error"));
        }
        return null;
    }

    /**
     * Applies the XSL stylesheet read from the stream to the XML string and returns the resulting
     * text. Any exception is logged and turns into an empty string. The stylesheet stream is not
     * closed here, so it remains the caller's to close.
     */
    public static String transformToHtml(String xml, InputStream xsl) {
        try {
            StringReader reader = new StringReader(xml);
            StringWriter writer = new StringWriter();

            TransformerFactory tFactory = TransformerFactory.newInstance();
            Source xslt = new StreamSource(xsl);
            Transformer transformer = tFactory.newTransformer(xslt);

            transformer.transform(new StreamSource(reader), new StreamResult(writer));

            return writer.toString();
        } catch (Exception e) {
            SoapUI.logError(e, messages.get("TestSuiteDataPdfConverter.HtmlCreate.Error"));
        }
        return "";

    }

    /**
     * Compares the status case-insensitively with the display names of the FINISHED and FAILED
     * runner states. FINISHED maps to PASSED, FAILED maps to FAILED, and anything else maps to
     * UNKNOWN. The status must be non-null, because equalsIgnoreCase is called on it.
     */
    public static String replaceStatus(String status) {
        if (status.equalsIgnoreCase(TestRunner.Status.FINISHED.getDisplayName())) {
            return PASSED;
        } else if (status.equalsIgnoreCase(TestRunner.Status.FAILED.getDisplayName())) {
            return FAILED;
        }
        return UNKNOWN;
    }

}
