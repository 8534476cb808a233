/*
 * Builds the JasperReports data source and icon path for the test case tile report, one record per
 * test case across all given suites, with the status passed through replaceStatus and dates in the
 * two-line format.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.eviware.soapui.support.icons.ImagePath;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.data.ListOfArrayDataSource;

public class TestCaseTileReport extends TestStatusReportBase
{
	private static final ImageIcon TILE_ICON = ImageLoaderSingleton.INSTANCE.load( ImagePath.themed( "/test_case.svg" ) );

	private static String reportIconUrl;

	public static JRDataSource getTestCaseStatReportDataSource( List<TestCaseStatusDataHolder> data )
	{
		List<Object[]> records = new ArrayList<>();
		SimpleDateFormat dateFormatter = DashboardTileBase.getTwoLineDateFormat();

		data.forEach( testSuite -> testSuite.getTestCaseMap().values().forEach( testCase -> {
			// Array positions must match the order of getColumnNames, since the data source maps
			// each index to the column name at that position.
			Object[] record = new Object[] {testCase.getName(), testSuite.getTestSuiteName(), testSuite.getProjectName(), replaceStatus( testCase.getStatus() ), Long.toString( testCase.getTestStepCount() ), Long.toString( testCase.getTimeTaken() ), dateFormatter.format( testCase.getStarted() )};
			records.add( record );
		} ) );

		String[] columnNames = getColumnNames();
		// With no test cases at all, an empty source with one record is returned instead.
		return records.size() > 0 ? new ListOfArrayDataSource( records, columnNames ) : new JREmptyDataSource( 1 );
	}

	/**
	 * The icon is written to a temp image on the first call, and that path is reused for the rest
	 * of the run.
	 */
	public static String getReportIconUrl()
	{
		if( reportIconUrl == null )
		{
			reportIconUrl = createTempImageAndGetPath( "rIcon", TILE_ICON );
		}

		return reportIconUrl;
	}
}
