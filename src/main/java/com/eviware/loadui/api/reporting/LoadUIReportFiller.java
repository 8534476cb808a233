/*
 * Fills three kinds of report from a list of statistics providers and a load test facade: a whole
 * test report, statistics for one test case, and a comparison of two test cases.
 */
package com.eviware.loadui.api.reporting;

import com.eviware.loadui.api.statistics.StatisticsProvider;
import com.eviware.soapui.loadui.LoadUITestPro;
import com.welvitro.load.facade.LoadTestFacade;

import java.util.List;

public interface LoadUIReportFiller
{
   public void fillTestReport( List<StatisticsProvider> statisticsProviders, LoadTestFacade loadTestFacade )
         throws Exception;

   public void fillTestStatisticsReport( String testCaseId, List<StatisticsProvider> statisticsProviders,
         LoadUITestPro loadUITestRunner, LoadTestFacade loadTestFacade ) throws Exception;

   /**
    * Takes two test case ids where the statistics report takes one.
    */
   public void fillCompareRunsReport( String testCaseId1, String testCaseId2,
         List<StatisticsProvider> statisticsProviders, LoadUITestPro loadUITestRunner, LoadTestFacade loadTestFacade )
         throws Exception;
}
