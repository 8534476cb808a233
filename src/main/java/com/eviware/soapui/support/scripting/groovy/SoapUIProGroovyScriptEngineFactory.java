/*
 * Builds Groovy script engines backed by one shared core class loader or by a class loader per
 * project, created lazily. The project loaders sit in a weak map keyed by project. Each is
 * released when its project closes, through a workspace listener registered on first use. Before
 * running, an engine resets itself if either its loader or the core loader cleared its cache after
 * the engine last loaded. Killable engines run scripts on their own single daemon thread, so a run
 * can be cancelled.
 */
package com.eviware.soapui.support.scripting.groovy;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.support.WorkspaceListenerAdapter;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.welvitro.ready.core.ApplicationEnvironment;

import groovy.lang.Script;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SoapUIProGroovyScriptEngineFactory extends GroovyScriptEngineFactory
{
	static final Logger logger = LogManager.getLogger( SoapUIProGroovyScriptEngineFactory.class );
	private SoapUIGroovyClassLoader coreClassLoader;
	/**
	 * Weak keys let an entry drop once its project is no longer referenced elsewhere; entries are
	 * also removed explicitly on close or removal.
	 */
	private Map<WsdlProjectPro, SoapUIProProjectGroovyClassLoader> projectClassLoaders = new WeakHashMap<WsdlProjectPro, SoapUIProProjectGroovyClassLoader>();
	private final boolean forceSync;
	private InternalWorkspaceListener workspaceListener;

	public SoapUIProGroovyScriptEngineFactory( boolean forceSync )
	{
		this.forceSync = forceSync;
		coreClassLoader = new SoapUIGroovyClassLoader( ApplicationEnvironment.getSoapUICore().getExtensionClassLoader(), forceSync );
	}

	public SoapUIScriptEngine createScriptEngine( ModelItem modelItem )
	{
		return createScriptEngine( modelItem, false );
	}

	public SoapUIScriptEngine createScriptEngine( ModelItem modelItem, boolean killable )
	{
		// Assumes the model item's project is a WsdlProject; any other type fails this cast.
		WsdlProject modelItemProject = (WsdlProject) ModelSupport.getModelItemProject( modelItem );
		if( modelItemProject instanceof WsdlProjectPro )
		{
			WsdlProjectPro pro = ( WsdlProjectPro )modelItemProject;
			// Registered at most once, on the workspace of the first pro project that has one.
			if( workspaceListener == null && pro.getWorkspace() != null)
			{
				workspaceListener = new InternalWorkspaceListener();
				pro.getWorkspace().addWorkspaceListener( workspaceListener );
			}

			if( !projectClassLoaders.containsKey( modelItemProject ) )
			{
				// The parent is the core loader, so project scripts can resolve the core library's
				// classes, and the GroovyClassLoader cast in compileScripts holds.
				SoapUIProProjectGroovyClassLoader loader = new SoapUIProProjectGroovyClassLoader ( pro, coreClassLoader, forceSync );
				projectClassLoaders.put( pro, loader );
			}

			if ( killable ) {
				return new KillableSoapUIProGroovyScriptEngine (projectClassLoaders.get( modelItemProject ) ) ;
			}

			return new SoapUIProGroovyScriptEngine( projectClassLoaders.get( modelItemProject ) );
		}
		else
		{
			if ( killable ) {
				return new KillableSoapUIProGroovyScriptEngine( coreClassLoader );
			}
			return new SoapUIProGroovyScriptEngine( coreClassLoader );
		}
	}

	public void removeProjectClassLoader( WsdlProjectPro pro )
	{
		// release clears the project, which makes the loader's isRunning false and lets its
		// polling thread end.
		SoapUIProProjectGroovyClassLoader loader = projectClassLoaders.remove( pro );
		if( loader != null )
			loader.release();
	}

	class SoapUIProGroovyScriptEngine extends SoapUIGroovyScriptEngine
	{
		private long lastLoadTime = 0;
		private final SoapUIGroovyClassLoader classLoader;

		public SoapUIProGroovyScriptEngine( SoapUIGroovyClassLoader classLoader )
		{
			// Scripts load through an empty URLClassLoader whose parent is the given loader.
			super( new URLClassLoader( new URL[] {}, classLoader ) );
			this.classLoader = classLoader;
			lastLoadTime = classLoader.getSyncTime();
		}

		@Override
		public Object run() throws Exception
		{
			// For example, an engine loaded at 1000 resets once a loader stamps 6000, then records
			// the current time, so it does not reset again until the next cache clear.
			if( coreClassLoader.getLastUpdateTime() > lastLoadTime || classLoader.getLastUpdateTime() > lastLoadTime )
			{
				reset();
				lastLoadTime = System.currentTimeMillis();
			}
			return super.run();
		}
	}

	class KillableSoapUIProGroovyScriptEngine extends SoapUIProGroovyScriptEngine
	{

		private Future<Object> currentTask;

		private final ExecutorService executor = createExecutor();

		private ExecutorService createExecutor()
		{
			// One thread with an unbounded queue. Because core threads may time out, the thread
			// exits after 60 idle seconds; as a daemon it does not keep the JVM alive.
			ThreadPoolExecutor pool = new ThreadPoolExecutor( 1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
					r -> {
						Thread t = Executors.defaultThreadFactory().newThread( r );
						t.setDaemon( true );
						return t;
					} );
			pool.allowCoreThreadTimeOut( true );
			return pool;
		}

		public KillableSoapUIProGroovyScriptEngine( SoapUIGroovyClassLoader classLoader )
		{
			super( classLoader );
		}

		@Override
		protected Object runAndGetResult( final Script script ) throws Exception
		{
			try
			{
				// Only the latest task is kept, so kill cancels only the most recent run.
				currentTask = executor.submit( () -> script.run() );

				// Blocks the caller until the script finishes or is cancelled.
				return currentTask.get();
			}
			catch( CancellationException ce )
			{
				//script has been terminated. Do nothing.
			}
			catch( ExecutionException ee )
			{
				// Unwraps the script's own exception so callers see it directly; non-Exception
				// throwables are wrapped.
				if( ee.getCause() instanceof Exception )
				{
					throw ( ( Exception )ee.getCause() );
				}
				else
					throw new RuntimeException( ee );
			}
			return null;
		}

		public void kill()
		{
			// cancel(true) interrupts the worker thread; a script stops only if it responds to the
			// interrupt.
			if( currentTask != null )
				currentTask.cancel( true );
		}
	}

	public SoapUIGroovyClassLoader getCoreClassLoader()
	{
		return coreClassLoader;
	}

	private class SoapUIProProjectGroovyClassLoader extends SoapUIGroovyClassLoader
	{

		private WsdlProjectPro project;

		/**
		 * The super constructor calls getScriptsFolder while project is still null, so it
		 * registers the global library; the project's folder is only added by the forced sync
		 * below.
		 */
		public SoapUIProProjectGroovyClassLoader( WsdlProjectPro project, ClassLoader parent, boolean forceSync )
		{
			super( parent, forceSync );
			this.project = project;

			if (Objects.nonNull(getScriptsFolder())) {
				// load the project's script library right away
				syncExternalClasses( true );
			}
		}

		@Override
		protected File getScriptsFolder()
		{
			// After release the project is null, and the global library folder is used instead.
			if( project != null )
			{
				String scriptLibrary = project.getScriptLibrary();
				if( StringUtils.hasContent( scriptLibrary ) )
					return new File( PropertyExpander.expandProperties( project, scriptLibrary ) );
			}

			return super.getScriptsFolder();
		}

		/**
		 * After release, a poll already sleeping may still run one more scan before isRunning
		 * stops the loop.
		 */
		public void release()
		{
			clearCache();
			project = null;
		}

		@Override
		public boolean isRunning()
		{
			if( project != null )
				return true;
			else
				return false;
		}
	}

	private class InternalWorkspaceListener extends WorkspaceListenerAdapter
	{

		@Override
		public void projectClosed( Project project )
		{
			if( projectClassLoaders.containsKey( project ) )
				projectClassLoaders.remove( project ).release();
		}
	}
}
