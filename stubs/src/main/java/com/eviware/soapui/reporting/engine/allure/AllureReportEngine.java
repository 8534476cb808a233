// Stand-in for the functional-test platform's Allure report engine (no part holds the platform): it
// offers the Allure report of a project, suite or case and writes its results with the Allure
// library, for `allure serve` to show.
package com.eviware.soapui.reporting.engine.allure;

import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.report.allure.AllureReportCollector;
import com.eviware.soapui.reporting.GeneratableReport;
import com.eviware.soapui.reporting.ModelItemReport;

import io.qameta.allure.FileSystemResultsWriter;
import io.qameta.allure.model.TestResult;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class AllureReportEngine implements Function<ModelItemReport, List<GeneratableReport>> {
    @Override
    public List<GeneratableReport> apply(ModelItemReport report) {
        Object item = report.getModelItem();
        if (item instanceof Project || item instanceof TestSuite || item instanceof TestCase) {
            return Collections.singletonList(new GeneratableAllureReport(new AllureReportCollector(report)));
        }
        return Collections.emptyList();
    }

    /** Writes the collected results into the folder ("allure-results" when none is given) and answers its path. */
    public static String createReport(String folder, AllureReportCollector collector) {
        File results = new File(folder == null || folder.isEmpty() ? "allure-results" : folder);
        results.mkdirs();
        FileSystemResultsWriter writer = new FileSystemResultsWriter(results.toPath());
        for (TestResult result : collector.getResults()) {
            writer.write(result);
        }
        return results.getAbsolutePath();
    }
}
