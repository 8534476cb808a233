// Stand-in for the load engine's report filler: it hands the report the statistics providers and
// the load test of the run to report on. The report engine that draws load reports is not rebuilt.
package com.eviware.loadui.impl.reporting;

import com.eviware.loadui.api.reporting.LoadUIReportFiller;
import com.eviware.loadui.api.statistics.StatisticsProvider;
import com.eviware.soapui.loadui.LoadUITestPro;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.ready.license.api.LicenseManagerService;

import java.util.ArrayList;
import java.util.List;

public class LoadUIReportFillerImpl implements LoadUIReportFiller
{
	private final LicenseManagerService licenseManagerService;
	private final List<StatisticsProvider> statisticsProviders = new ArrayList<>();
	private LoadTestFacade loadTestFacade;

	public LoadUIReportFillerImpl( LicenseManagerService licenseManagerService )
	{
		this.licenseManagerService = licenseManagerService;
	}

	@Override
	public void fillTestReport( List<StatisticsProvider> statisticsProviders, LoadTestFacade loadTestFacade )
	{
		this.statisticsProviders.clear();
		this.statisticsProviders.addAll( statisticsProviders );
		this.loadTestFacade = loadTestFacade;
	}

	@Override
	public void fillTestStatisticsReport( String testCaseId, List<StatisticsProvider> statisticsProviders,
			LoadUITestPro loadUITestRunner, LoadTestFacade loadTestFacade )
	{
		fillTestReport( statisticsProviders, loadTestFacade );
	}

	@Override
	public void fillCompareRunsReport( String testCaseId1, String testCaseId2, List<StatisticsProvider> statisticsProviders,
			LoadUITestPro loadUITestRunner, LoadTestFacade loadTestFacade )
	{
		fillTestReport( statisticsProviders, loadTestFacade );
	}
}
