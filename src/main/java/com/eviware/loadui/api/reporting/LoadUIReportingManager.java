/*
 * Creates or exports reports from a load test facade and a list of statistics providers. Each call
 * also takes a license manager service, an output directory and a report title. The per-test-case
 * statistics report additionally needs a test runner and a test case id.
 */
package com.eviware.loadui.api.reporting;

import com.eviware.loadui.api.statistics.StatisticsProvider;
import com.eviware.soapui.loadui.LoadUITestPro;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.ready.license.api.LicenseManagerService;

import java.util.List;

public interface LoadUIReportingManager
{
   public void createTestReport( LoadTestFacade facade, List<StatisticsProvider> statisticsProviders,
         LicenseManagerService lMS, String outputDir, String reportTitle ) throws Exception;

   public void createTestStatisticsReport( LoadTestFacade facade, LoadUITestPro loadUITestRunner, String testCaseId,
         List<StatisticsProvider> statisticsProviders, LicenseManagerService lMS, String outputDir, String reportTitle )
         throws Exception;

   /**
    * Takes the same parameters as createTestReport but exports instead of creating.
    */
   public void exportTestReport( LoadTestFacade facade, List<StatisticsProvider> statisticsProviders,
         LicenseManagerService lMS, String outputDir, String reportTitle ) throws Exception;

}
