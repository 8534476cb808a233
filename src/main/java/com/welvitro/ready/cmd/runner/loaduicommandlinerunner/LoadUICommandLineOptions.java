package com.welvitro.ready.cmd.runner.loaduicommandlinerunner;

import com.welvitro.ready.cmd.runner.AbstractSoapUIRunner;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;

/**
 * The load test runner's options: -n the load test, -l the run's length in seconds.
 */
public class LoadUICommandLineOptions extends AbstractSoapUIRunner.SoapUIOptions
{
	private final LoadUITestParamsImpl params;

	public LoadUICommandLineOptions( String title, LoadUITestParamsImpl params )
	{
		super( title );
		this.params = params;
		addOption( "n", true, "Sets the load test to run" );
		addOption( "l", true, "Sets the run's length in seconds" );
	}

	public void updateTestParams( CommandLine line )
	{
		params.setTestName( line.getOptionValue( "n" ) );
		if( line.hasOption( "l" ) )
			params.setLimit( Long.parseLong( line.getOptionValue( "l" ) ) );
		for( Option option : line.getOptions() )
			params.getPassedParams().add( option.getOpt() );
	}
}
