// Stand-in for the load engine's exporting module: the exporter of the statistics tables (CSV).
package com.eviware.loadui.pro;

import com.eviware.loadui.api.export.DataExporter;
import com.eviware.loadui.impl.export.CsvDataExporter;
import com.google.inject.AbstractModule;

public class LoadUIExportingModule extends AbstractModule
{
	@Override
	protected void configure()
	{
		bind( DataExporter.class ).to( CsvDataExporter.class );
	}
}
