/*
 * Module GUI that shows a details inspector on the desktop, supplies its base class with starter
 * page URLs, JavaScript callbacks, menus and action builders, and converts load tests in projects.
 * Inspectors arrive through InspectableSelectedMessage events or the desktop listener, and both
 * paths go through showInspector, setInspector and showInInspector. setInspector puts each panel
 * in a LoadUIInspectorPanelWrapper whose close action hides the inspectors. Load tests are
 * converted on activate and, while the module is active, when a project is added or opened or the
 * workspace is switched. initializeUI uses starterPageCallback, which only getJavaScriptCallbacks
 * assigns, so that call has to happen first.
 */
package com.eviware.loadui.ui;

import com.eviware.loadui.ui.actions.LoadUIModuleActionListBuilder;
import com.eviware.loadui.ui.events.InspectableSelectedMessage;
import com.eviware.loadui.ui.view.starterpage.LoaduiModuleSampleCallback;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.support.WorkspaceListenerAdapter;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.ClassicModuleGui;
import com.eviware.soapui.ready.ClassicModulePanel;
import com.eviware.soapui.ready.ReadyApiModuleMenu;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.ModelItemFilter;
import com.eviware.soapui.ui.ModuleStarterPageCallback;
import com.eviware.soapui.ui.NavigatorStyle;
import com.eviware.soapui.ui.desktop.DesktopListener;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.soapui.ui.desktop.RecentModelItemDesktopListener;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.load.converter.LoadTestConverter;
import com.welvitro.loadui.view.inspectors.EmptyInspector;
import com.welvitro.loadui.view.inspectors.LoadUIInspectorPanel;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.license.module.ModuleLicenseType;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.starterpage.BackupStarterPages;
import com.welvitro.ready.ui.swinginvoke.SwingInvoke;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
@Singleton
public class LoadUIModuleGui extends ClassicModuleGui
{

	private static final MessageSupport messages = MessageSupport.getMessages( LoadUIModuleGui.class );

	final static Logger log = LoggerFactory.getLogger( LoadUIModuleGui.class );
	private final LoadTestConverter converter;
	private ModuleStarterPageCallback starterPageCallback;
	/**
	 * Kept in a field so finalizeUI removes the same instance that initializeUI added.
	 */
	private DesktopListener desktopListener;

	/**
	 * While the module is active, a selected desktop panel with no model item or showing a
	 * WsdlProject resets the inspector to an empty one; other panels leave it unchanged.
	 */
	private class LoadUIDesktopListener implements DesktopListener
	{

		@Override
		public void desktopPanelSelected( DesktopPanel desktopPanel )
		{
			if( isActive() )
			{
				ModelItem panelModelItem = desktopPanel.getModelItem();
				if( panelModelItem == null || panelModelItem instanceof WsdlProject )
				{
					showInspector( new EmptyInspector() );
				}
			}
		}

		@Override
		public void desktopPanelCreated( DesktopPanel desktopPanel )
		{
		}

		@Override
		public void desktopPanelClosed( DesktopPanel desktopPanel )
		{
		}
	}

	@Inject
	public LoadUIModuleGui( Workspace workspace, LoadTestConverter converter )
	{
		super( workspace, LoadUIUIModule.MODULE_LABEL, LicensedModule.loadUI );

		this.converter = converter;
		// Registered for the GUI's whole lifetime; its handlers do nothing while the module is
		// inactive.
		workspace.addWorkspaceListener( new InternalWorkspaceListener() );
	}

	@Override
	protected void initializeUI( JComponent component )
	{
		super.initializeUI( component );
		// Recent-item tracking records only load test model items.
		addRecentItemListener( new RecentModelItemDesktopListener( getWorkspace(), LoadUIUIModule.ID,
				new ModelItemFilter()
				{
					@Override
					public boolean accepts( ModelItem modelItem )
					{
						return modelItem instanceof LoadTestModelItem;
					}
				} ) );
		// Enables reloading of the start page
		starterPageCallback.setReloadable( getComponent().getStarterPagePanel() );
		// The listener is stored as it is added so it can be removed later.
		getComponent().getDesktop().addDesktopListener( desktopListener = new LoadUIDesktopListener() );
	}

	@Override
	protected void finalizeUI( JComponent component )
	{
		// The listener is removed before the base class tears down the UI.
		getComponent().getDesktop().removeDesktopListener( desktopListener );
		super.finalizeUI( component );
	}

	/**
	 * Each call builds a new wrapper; its close action hides all inspectors, not only this one.
	 */
	public void setInspector( LoadUIInspectorPanel inspectable )
	{
		showInInspector( new LoadUIInspectorPanelWrapper( inspectable, new Runnable()
		{
			@Override
			public void run()
			{
				hideInspectors();
			}
		} ) );
	}

	@Handler
	@SwingInvoke( async = true )
	public void handleInspectableSelectionMessage( InspectableSelectedMessage message )
	{
		// Selections made while another module is active are ignored.
		if( !isActive() )
		{
			return;
		}

		LoadUIInspectorPanel inspectable = message.getInspector();
		showInspector( inspectable );
	}

	private void showInspector( LoadUIInspectorPanel inspectable )
	{
		if( inspectable != null )
		{
			// This to check if inspectors are already displayed
			boolean inspVisible = getComponent().getDesktop().areInspectorsVisible();
			setInspector( inspectable );
			// The empty inspector is set as content, but if no inspectors were visible before,
			// they are hidden again. With inspVisible false the area stays closed; with
			// inspVisible true it stays open showing empty content.
			if( inspectable instanceof EmptyInspector && !inspVisible )
			{
				hideInspectors();
			}
		}
		else
		{
			// A null inspector hides the inspector area.
			hideInspectors();
		}
	}

	@SwingInvoke
	public void showInInspector( JComponent displayable )
	{
		ClassicModulePanel panel = getComponent();
		SoapUIDesktop desktop = panel.getDesktop();
		// A null component hides the inspectors instead of being set as content.
		if( displayable == null )
		{
			desktop.hideInspectors();
		}
		else
		{
			desktop.setInspectorContent( messages.get( "LoadUIModuleGui.DetailsInspector.Title" ), displayable );
		}
	}

	@Override
	public boolean canDisplay( Object item )
	{
		// Only model items can be displayed, and only those that accepts allows.
		if( item instanceof ModelItem && accepts( ( ModelItem )item ) )
			return true;
		else
			return false;
	}

	@Override
	protected void logMalformedURLException( MalformedURLException e )
	{
		log.warn( messages.get( "LoadUIModuleGui.StartPage.UrlNotValid" ), e );
	}

	@Override
	protected URL getBackupUrl()
	{
		return BackupStarterPages.LOAD.getURL();
	}

	@Override
	protected Map<ModuleLicenseType, String> getStarterPageUrls()
	{
		// One starter page per license type: PRO, TRIAL and BASE each get their own page; any
		// other type has no entry.
		Map<ModuleLicenseType, String> licenseTypeToURLMap = new HashMap<>(  );
		licenseTypeToURLMap.put( ModuleLicenseType.PRO, "https://www.starterpages.example/Appindex/ready-starter-pages/pro/load-ng-starter-page.html" );
		licenseTypeToURLMap.put( ModuleLicenseType.TRIAL, "https://www.starterpages.example/Appindex/ready-starter-pages/trial/load-ng-starter-page.html" );
		licenseTypeToURLMap.put( ModuleLicenseType.BASE, "https://www.starterpages.example/Appindex/ready-starter-pages/base/load-ng-starter-page.html" );
		return licenseTypeToURLMap;
	}

	@Override
	protected String getModuleId()
	{
		return LoadUIUIModule.ID;
	}

	@Override
	protected String getModuleLabel()
	{
		return LoadUIUIModule.MODULE_LABEL;
	}

	@Override
	protected Map<String, Object> getJavaScriptCallbacks()
	{
		Map<String, Object> callbacks = new HashMap<>();
		// Created here and used later by initializeUI to make the start page reloadable.
		starterPageCallback = new ModuleStarterPageCallback( this.getWorkspace(), LoadUIUIModule.ID );
		callbacks.put( ModuleStarterPageCallback.CALLBACK, starterPageCallback );
		// The samples callback is registered under the fixed key "samples".
		callbacks.put( "samples", new LoaduiModuleSampleCallback() );
		return callbacks;
	}

	@Override
	public boolean accepts( ModelItem modelItem )
	{
		// Projects, the workspace and load test items belong to this module.
		return ModelSupport.isOneOf( modelItem, Project.class, Workspace.class, LoadTestModelItem.class );
	}

	@Override
	protected List<JMenu> buildMenus()
	{
		ClassicModulePanel moduleUI = getComponent();
		final ReadyApiModuleMenu moduleMenu = new ReadyApiModuleMenu( moduleUI );
		// These strings are action group ids used to fill the module's menus.
		moduleMenu.setEnabledProjectActionGroup( "LoadUIProjectActions" );
		moduleMenu.addMenu( messages.get( "LoadUIModuleGui.LoadUIMenu.Title" ), "LoadUIModuleTopLevelActions" );
		moduleMenu.buildMenus();
		return moduleMenu.getMenus();
	}

	@Override
	public String getModuleToolbarComponentGroupId()
	{
		return "LoadUIToolbarActions";
	}

	@Override
	protected ActionListBuilder getActionListBuilder()
	{
		return new LoadUIModuleActionListBuilder();
	}

	@Override
	protected NavigatorStyle getNavigatorStyle()
	{
		return NavigatorStyle.PROJECTS_ONLY;
	}

	@Override
	public void activate()
	{
		super.activate();
		// Each activation converts load tests in every open project; closed projects are skipped.
		convertWorkspace();
	}

	private void convertWorkspace()
	{
		for( Project project : getWorkspace().getProjectList() )
		{
			if( project.isOpen() )
			{
				converter.convertLoadTests( project );
			}
		}
	}

	@Override
	public boolean canExclude( Class<? extends ModelItem> modelItemFilter )
	{
		// Load test items can never be excluded; any other filter class can.
		return !modelItemFilter.equals( LoadTestModelItem.class );
	}

	/**
	 * Converts load tests as projects arrive, but only while the module is active; when it is
	 * inactive, activate later catches up through convertWorkspace.
	 */
	private class InternalWorkspaceListener extends WorkspaceListenerAdapter
	{
		@Override
		public void projectAdded( Project project )
		{
			if( isActive() )
			{
				converter.convertLoadTests( project );
			}
		}

		public void projectOpened( Project project )
		{

			if( isActive() )
			{
				converter.convertLoadTests( project );
			}
		}

		@Override
		public void workspaceSwitched( Workspace workspace )
		{
			if( isActive() )
			{
				// A switched workspace brings a new project list, so all of its open projects are
				// converted.
				convertWorkspace();
			}
		}
	}
}
