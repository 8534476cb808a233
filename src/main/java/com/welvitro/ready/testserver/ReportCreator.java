/*
 * Turns a finished test job's report into a PDF and stores it with the execution, but only when
 * PDF reports are enabled in the configuration; Guice supplies the storage, the generator and the
 * configuration.
 */
package com.welvitro.ready.testserver;

import com.eviware.soapui.reporting.ModelItemReport;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.dbi.ExecutionsStorageDBI;
import com.welvitro.ready.testserver.dbi.PdfReport;
import com.welvitro.ready.testserver.resource.execution.TestJob;
import com.welvitro.ready.testserver.resource.files.TempFiles;
import com.welvitro.ready.testserver.resource.report.PdfReportGenerator;

import javax.inject.Inject;

public class ReportCreator {

    private ExecutionsStorageDBI executionsStorage;
    private PdfReportGenerator pdfReportGenerator;
    private TestServerConfiguration configuration;

    //guice injected constructor
    @Inject
    public ReportCreator(ExecutionsStorageDBI executionsStorage,
                         PdfReportGenerator pdfReportGenerator,
                         TestServerConfiguration configuration) {
        this.executionsStorage = executionsStorage;
        this.pdfReportGenerator = pdfReportGenerator;
        this.configuration = configuration;
    }

    /**
     * Returns without touching the job when reports are disabled. Otherwise the PDF is generated
     * into a temporary directory made for the job's execution id and stored under the executionId
     * argument. The finally block releases the model item report even when generation or storage
     * throws, and the exception still reaches the caller.
     */
    public void createReport(TestJob job, long executionId) throws Exception {

        //if reporting is disabled, then abort.
        if (!configuration.isPdfReportsEnabled())
            return;

        ModelItemReport modelItemReport = job.getModelItemReport();
        try {
            PdfReport pdfReport = pdfReportGenerator.generateReport(modelItemReport,
                    TempFiles.createTempDirectory(job.getExecutionId()));
            executionsStorage.storeReport(executionId, pdfReport);
        } finally {
            modelItemReport.release();
        }
    }
}
