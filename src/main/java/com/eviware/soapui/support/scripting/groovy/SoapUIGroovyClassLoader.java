/*
 * A Groovy class loader that puts a script library folder on its classpath, maps class names to
 * .groovy files under it, and polls that folder on its own thread. Each scan compares every
 * .groovy file's modification time with the time seen at the previous scan. The first unforced
 * scan only records these times. When a later or forced scan finds changes, the class cache is
 * cleared, the update time is stamped and all scripts in the folder are compiled into a temporary
 * target directory.
 */
package com.eviware.soapui.support.scripting.groovy;

import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.types.StringList;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Logging;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyResourceLoader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.CompilerConfiguration;

public class SoapUIGroovyClassLoader extends GroovyClassLoader implements Runnable
{

	/**
	 * Zero means no scan has finished yet. syncExternalClasses treats that first scan as a
	 * baseline: it does not log and does not reload unless forced.
	 */
	private long lastSyncTime = 0;
	/**
	 * Maps each absolute path to the modification time seen at the last scan. Entries are only
	 * added or overwritten here, never removed.
	 */
	private Map<String,Long> fileTimestamps = new HashMap<>();
	/**
	 * Stamped each time the cache is cleared; script engines compare it with their own load time
	 * to decide whether to reset.
	 */
	private long lastUpdateTime;

    private String targetDirectory;
    private CompilerConfiguration compilerConfiguration;

    /**
     * The scripts folder is registered only if it already exists as a directory; otherwise
     * syncExternalClasses adds it later, once it appears and has changed files.
     */
    public SoapUIGroovyClassLoader( ClassLoader parent, boolean forceSync )
	{
		super( parent);
		setShouldRecompile(true);
        initCompilerConfiguration();
		File scriptsFolder = getScriptsFolder();
		if( scriptsFolder != null && scriptsFolder.exists() && scriptsFolder.isDirectory() )
		{
			addClasspath( scriptsFolder.getAbsolutePath() );
			this.setResourceLoader(new SoapUIGroovyResourceLoader(scriptsFolder));

			SoapUIProGroovyScriptEngineFactory.logger.debug( "Setting Script Library to [" + scriptsFolder.getAbsolutePath() + "]" );
		}
		else if( scriptsFolder != null )
			SoapUIProGroovyScriptEngineFactory.logger.warn( "Missing scripts folder [" + scriptsFolder.getAbsolutePath() + "]" );

		// Polling begins as soon as the object is constructed, running this object's run method.
		new Thread( this, "SoapUIGroovyClassLoader" ).start();
	}

    /**
     * Each loader gets its own new temp directory for compiled classes; if that fails, classes go
     * straight into the system temp directory.
     */
    private void initCompilerConfiguration() {
        try {
            targetDirectory = Files.createTempDirectory("groovy").toString();
        } catch (IOException e) {
            SoapUIProGroovyScriptEngineFactory.logger.debug("Could not create temp directory for groovy compilation", e);
            targetDirectory = System.getProperty("java.io.tmpdir");
        }
        compilerConfiguration = new CompilerConfiguration();
        compilerConfiguration.setTargetDirectory(targetDirectory);
    }

    public long getSyncTime()
	{
		return lastSyncTime;
	}

	protected File getScriptsFolder()
	{
		// The system property takes precedence over the "Script Library" setting, and the chosen
		// value is property-expanded; an empty result falls back to a "scripts" folder relative to
		// the working directory.
		String scriptPath = PropertyExpander.expandProperties( System.getProperty( "soapui.scripting.library", ApplicationEnvironment.getSettings()
				.getString( "Script Library", null ) ) );
		if( StringUtils.isNullOrEmpty( scriptPath ) )
			scriptPath = "scripts";

		return new File( scriptPath );
	}

	@SuppressWarnings("BusyWait")
	@Override
	public void run()
	{
		try
		{
			// Together with the sleep inside the loop, the first scan runs about 10 seconds after
			// start, then every 5 seconds.
			Thread.sleep( 5000 );

			while( isRunning() )
			{
				Thread.sleep( 5000 );

				syncExternalClasses( false );
			}
		}
		catch( Throwable e )
		{
			// Any throwable, including an interrupt during sleep, ends polling for good.
			Logging.logError( e );
		}
	}

	public boolean isRunning()
	{
		return true;
	}

	/**
	 * Synchronized so that the polling thread and direct callers cannot update fileTimestamps at
	 * the same time.
	 */
	public synchronized void syncExternalClasses( boolean force )
	{
		try
		{
			File scriptsFolder = getScriptsFolder();
			StringList changedFiles = new StringList();

			if( scriptsFolder != null && scriptsFolder.exists() && scriptsFolder.isDirectory() )
			{
				File[] files = findGroovyFiles( scriptsFolder );
				for (File file : files) {
					try {
						String absolutePath = file.getAbsolutePath();
						long lastModified = file.lastModified();
						Long lastModifiedCached = fileTimestamps.get(absolutePath);
						// A file never seen before (null) counts as changed; a cached time of 1000
						// against a current 2000 also counts, while an equal time does not.
						if (lastModifiedCached == null || lastModifiedCached < lastModified) {
							changedFiles.add(file.getAbsolutePath());
							if (lastSyncTime > 0)
								//if lastSyncTime is 0, we are loading for the first time at startup
								SoapUIProGroovyScriptEngineFactory.logger.info(absolutePath + " is new or has changed, reloading...");
						}
						fileTimestamps.put(absolutePath, lastModified);
					} catch (Exception e) {
						Logging.logError(e);
					}
				}

				// On the first unforced scan lastSyncTime is 0, so nothing is reloaded. Because
				// lastSyncTime is set below, the next scan will reload on change.
				if( changedFiles.size() > 0 && (force || lastSyncTime > 0) )
				{
					// The inherited classCache lock is held while the cache is cleared and the
					// scripts recompiled.
					synchronized( classCache )
					{
						SoapUIProGroovyScriptEngineFactory.logger.info( "Resetting groovy class cache due to " + changedFiles.size() + " modified file"
								+ (changedFiles.size() == 1 ? "" : "s" ) );

						// Covers a folder that was missing at construction or a path that has
						// changed since; the folder's URL is added only if it is not already on
						// the classpath.
						if( !Arrays.asList( this.getURLs() ).contains( scriptsFolder.toURI().toURL() ) )
						{
							this.addClasspath( scriptsFolder.getAbsolutePath() );
							this.setResourceLoader(new SoapUIGroovyResourceLoader(scriptsFolder));

							SoapUIProGroovyScriptEngineFactory.logger.info( "Adding Script Library at [" + scriptsFolder.getAbsolutePath() + "]" );
						}

						this.clearCache();
						lastUpdateTime = System.currentTimeMillis();

						// Every file found is recompiled, not just the changed ones.
						compileScripts(files);
					}
				}
			}

			// Set even when the folder is missing. A folder that appears later therefore reports
			// all its files as new, and they are reloaded at once.
			lastSyncTime = System.currentTimeMillis();
		}
		catch( Exception e )
		{
			Logging.logError( e );
		}
	}

    private void compileScripts(File[] files) {
		if (files == null || files.length == 0)
			return;
        try {
			SoapUIProGroovyScriptEngineFactory.logger.debug("target.dir={}, classpath={}", compilerConfiguration.getTargetDirectory(), compilerConfiguration.getClasspath() );
            // The parent must be a GroovyClassLoader; otherwise the cast fails and the catch below
            // only logs it.
            GroovyClassLoader parent = (GroovyClassLoader) this.getParent();
            CompilationUnit compilationUnit = new CompilationUnit(compilerConfiguration, null, parent);
            for (File file : files) {
				SoapUIProGroovyScriptEngineFactory.logger.info("Adding groovy file to compilation unit: " + file.getName());
				compilationUnit.addSource(file);
            }
            compilationUnit.compile();
        } catch (Exception e) {
            SoapUIProGroovyScriptEngineFactory.logger.error("Error preloading groovy files", e);
        }
    }

    public long getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	/**
	 * Recursive; listFiles returns null when the path cannot be listed, which yields an empty
	 * result. The ".groovy" suffix match is case-sensitive.
	 */
	private File[] findGroovyFiles(File folder) {
		List<File> result = new ArrayList<>();
		File[] entries = folder.listFiles();

		if ( entries == null ) {
		    return new File[0];
        }

		for (File entry : entries) {
			if (entry.isDirectory())
				result.addAll(Arrays.asList(findGroovyFiles(entry)));
			else if(entry.getAbsolutePath().endsWith(".groovy"))
				result.add(entry);
		}
		return result.toArray(new File[result.size()]);
	}

	private final class SoapUIGroovyResourceLoader implements GroovyResourceLoader {
		private final File scriptsFolder;

		private SoapUIGroovyResourceLoader(File scriptsFolder) {
			this.scriptsFolder = scriptsFolder;
		}

		@Override
		public URL loadGroovySource(String className) throws MalformedURLException {
			// For example, "util.Helper" maps to util/Helper.groovy under the folder; null is
			// returned if that file does not exist.
			File file = new File(scriptsFolder, className.replace('.', File.separatorChar) + ".groovy");
			return file.exists() ? file.toURI().toURL() : null;
		}
	}


}
