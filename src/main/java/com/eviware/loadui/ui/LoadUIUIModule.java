/*
 * Guice module that registers the load-testing module type with its id, label, description, the
 * value 4 and LoadUIModuleGui as its GUI class. configure activates the license, sets system
 * properties for controller, non-headless mode, installs assisted-inject factories and the feature
 * modules, and exposes chosen bindings outside this module.
 */
package com.eviware.loadui.ui;

import com.eviware.loadui.LoadUIReportingModule;
import com.eviware.loadui.api.model.ProjectBuilder;
import com.eviware.loadui.api.statistics.ProjectExecutionManager;
import com.eviware.loadui.components.soapui.LoadUISoapUIRunnerModule;
import com.eviware.loadui.controller.LoadUIControllerBaseModule;
import com.eviware.loadui.impl.LoadUIBaseModule;
import com.eviware.loadui.impl.component.LoadUIComponentsModule;
import com.eviware.loadui.impl.messaging.socket.LoadUiSocketClientModule;
import com.eviware.loadui.impl.statistics.LoadUIStoreH2Module;
import com.eviware.loadui.pro.LoadUIExportingModule;
import com.eviware.loadui.pro.LoadUIProBaseModule;
import com.eviware.loadui.ui.testevents.UITestEventObserver;
import com.eviware.loadui.ui.utils.LoadUIActionFactory;
import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.loadui.util.LoadUIUtilsModule;
import com.eviware.soapui.ready.ClassicGuiReadyApiModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.name.Names;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.loadui.view.profile.LoadProfileViewFactory;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.ui.JideLicenseUtil;
import com.welvitro.ready.util.PluginCallAspect;

import java.util.concurrent.ScheduledExecutorService;

public class LoadUIUIModule extends ClassicGuiReadyApiModule
{
	/**
	 * The id, label and description all come from this one ModuleType constant.
	 */
	public static final ModuleType MODULE_TYPE = ModuleType.LOADUI_NG;
	public static final String ID = MODULE_TYPE.getId();
	public static final String MODULE_LABEL = MODULE_TYPE.toString();

	public static final String MODULE_DESCRIPTION = MODULE_TYPE.getDescription();

	public LoadUIUIModule()
	{
		super( ID, MODULE_LABEL, MODULE_DESCRIPTION, 4, LoadUIModuleGui.class );
	}

	@Override
	protected void configure()
	{
		super.configure();

		// The license is activated before any bindings or modules are set up.
		startJideLicense();

		// These properties are set before the modules below are installed.
		System.setProperty( "loadui.mode", "controller" );
		System.setProperty( "loadui.headless", "false" );

		// An eager singleton is created when the injector is built, not on first use.
		bind( BeanInjector.class ).asEagerSingleton();
		expose( BeanInjector.class );
		
		// FactoryModuleBuilder generates the factory implementation from the interface; only this
		// factory is exposed.
		install(new FactoryModuleBuilder().build( LoadUIViewFactory.class));
		expose( LoadUIViewFactory.class );
		
		// This factory and the action factory are not exposed, so only bindings inside this module
		// can inject them.
		install(new FactoryModuleBuilder().build( LoadProfileViewFactory.class));

		install(new FactoryModuleBuilder().build( LoadUIActionFactory.class ));

		install( new LoadUIBaseModule() );
		install( new LoadUIProBaseModule() );
		install( new LoadUIStoreH2Module() );
		install( new LoadUISoapUIRunnerModule() );
		install( new LoadUIComponentsModule() );
		install( new LoadUIControllerBaseModule() );
		install( new LoadUIReportingModule() );
		install( new LoadUIExportingModule() );
		install( new LoadUiSocketClientModule() );
		install( new LoadUIUtilsModule() );

		expose( ProjectBuilder.class );
		// The executor is exposed only under this name; an unannotated ScheduledExecutorService is
		// not exposed.
		expose( ScheduledExecutorService.class ).annotatedWith( Names.named( "loadui-scheduled-executor-service" ) );

		expose( LoadUITestUtils.class );
		expose( ProjectExecutionManager.class );

		// Created eagerly when the injector is built.
		bind( UITestEventObserver.class ).asEagerSingleton();
	}

	// Keeps the JIDE license active, except while plugin calls run
	private void startJideLicense()
	{
		JideLicenseUtil.activateLicense();

		// The license is turned off before each plugin call and back on after it, so it is
		// inactive only while a plugin call runs.
		PluginCallAspect.runBeforePluginCall( new Runnable()
		{
			@Override
			public void run()
			{
				JideLicenseUtil.deactivateLicense();
			}
		} );

		PluginCallAspect.runAfterPluginCall( new Runnable()
		{
			@Override
			public void run()
			{
				JideLicenseUtil.activateLicense();
			}
		} );
	}
}
