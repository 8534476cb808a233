package com.welvitro.ready.cmd.runner;

import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.welvitro.ready.cmd.RunnerProductInfo;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A command-line runner of a project: reads the options and the project file argument, builds
 * the injector and the core, then runs. The exit code is 0 when the run succeeds, -1 otherwise.
 */
public abstract class AbstractSoapUIRunner
{
	protected static final Logger log = LogManager.getLogger( AbstractSoapUIRunner.class );

	/**
	 * The options given on the command line.
	 */
	protected List<String> passedParams = new ArrayList<>();

	private final String title;
	private String projectFile;
	private String projectPassword;
	private String settingsFile;
	private String soapUISettingsPassword;
	private String[] projectProperties;

	public AbstractSoapUIRunner( String title )
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public int runFromCommandLine( String[] args )
	{
		// a run from the command line asks nothing in a window, even where a display is set
		SoapUI.setCommandLine( true );
		SoapUIOptions options = initCommandLineOptions();
		try
		{
			CommandLine line = new DefaultParser().parse( options, args );
			if( line.hasOption( "h" ) || line.getArgs().length != 1 )
			{
				new HelpFormatter().printHelp( title + " [options] <project file>", options );
				return -1;
			}
			projectFile = line.getArgs()[0];
			settingsFile = line.getOptionValue( "t" );
			projectProperties = line.getOptionValues( "P" );
			for( org.apache.commons.cli.Option option : line.getOptions() )
				passedParams.add( option.getOpt() );
			if( !processCommandLine( line ) )
				return -1;
			Injector injector = Guice.createInjector( modulesToInstall() );
			initializePostConstructEvents( injector );
			createSoapUICore( injector );
			return runRunner() ? 0 : -1;
		}
		catch( ParseException e )
		{
			System.err.println( e.getMessage() );
			new HelpFormatter().printHelp( title + " [options] <project file>", options );
			return -1;
		}
		catch( Exception e )
		{
			log.error( e.getMessage(), e );
			System.err.println( e.getMessage() );
			return -1;
		}
	}

	protected Module[] modulesToInstall()
	{
		return new Module[] { binder -> binder.bind( BeanInjector.class ).asEagerSingleton() };
	}

	protected SoapUIOptions initCommandLineOptions()
	{
		return new SoapUIOptions( title );
	}

	protected abstract boolean processCommandLine( CommandLine line );

	protected void initializePostConstructEvents( Injector injector )
	{
	}

	protected abstract boolean runRunner() throws Exception;

	protected SoapUICore createSoapUICore( Injector injector )
	{
		return new SoapUICore( settingsFile );
	}

	protected void sendAnalytics()
	{
		log.info( RunnerProductInfo.getRunnerName() + " run with options " + passedParams );
	}

	/**
	 * Sets the project properties given as -Pname=value.
	 */
	protected void initProjectProperties( WsdlProject project )
	{
		if( projectProperties == null )
			return;
		for( String property : projectProperties )
		{
			int index = property.indexOf( '=' );
			if( index > 0 )
				project.setPropertyValue( property.substring( 0, index ), property.substring( index + 1 ) );
		}
	}

	public String getProjectFile()
	{
		return projectFile;
	}

	public void setProjectFile( String projectFile )
	{
		this.projectFile = projectFile;
	}

	public String getProjectPassword()
	{
		return projectPassword;
	}

	public void setProjectPassword( String projectPassword )
	{
		this.projectPassword = projectPassword;
	}

	public String getSettingsFile()
	{
		return settingsFile;
	}

	public String getSoapUISettingsPassword()
	{
		return soapUISettingsPassword;
	}

	public void setSoapUISettingsPassword( String soapUISettingsPassword )
	{
		this.soapUISettingsPassword = soapUISettingsPassword;
	}

	/**
	 * The options of every runner: settings file, passwords, project properties and help.
	 */
	public static class SoapUIOptions extends Options
	{
		public SoapUIOptions( String title )
		{
			addOption( "t", true, "Sets the settings file" );
			addOption( "x", true, "Sets the project password" );
			addOption( "v", true, "Sets the settings password" );
			addOption( "P", true, "Sets a project property, as name=value" );
			addOption( "h", false, "Shows this help for " + title );
		}
	}
}
