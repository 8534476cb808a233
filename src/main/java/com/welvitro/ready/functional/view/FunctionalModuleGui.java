/*
 * Guice singleton GUI for the functional testing module, which hands most decisions to an ordered
 * list of content providers: APIs, functional, security, load and service virtualization. The list
 * is built when the injector calls setInspectorHost, and every method that loops over
 * contentProviders depends on that call having run. Menus, toolbar group and inspectable handling
 * come from the first provider that answers. Selection, deletion and log-item messages go to each
 * provider, and the inspector is hidden when none processes a selection. While the module is
 * active, load tests are converted through the load provider on activation, when a project is
 * added or opened, and when the workspace is switched.
 */
package com.welvitro.ready.functional.view;

import com.eviware.loadui.ui.LoadUIContentProvider;
import com.eviware.soapui.SoapUIActionListBuilder;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.support.WorkspaceListenerAdapter;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem;
import com.eviware.soapui.model.tree.nodes.support.LoadTestsModelItem;
import com.eviware.soapui.model.tree.nodes.support.SecurityTestsModelItem;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.ClassicModuleGui;
import com.eviware.soapui.ready.ClassicModulePanel;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.support.action.swing.ActionListBuilderProvider;
import com.eviware.soapui.ui.ContentProvider;
import com.eviware.soapui.ui.InspectorHost;
import com.eviware.soapui.ui.ModuleStarterPageCallback;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.soapui.ui.desktop.RecentModelItemDesktopListener;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.looknfeel.ReadyApiFlatlafConfig;
import com.welvitro.ready.actions.transactionlog.LogItemSelectedMessage;
import com.welvitro.ready.apis.ApisContentProvider;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.functional.view.startpage.FunctionalModuleButtonCallback;
import com.welvitro.ready.functional.view.startpage.FunctionalModuleSampleCallback;
import com.welvitro.ready.functional.view.startpage.LicenseManagerCallback;
import com.welvitro.ready.functional.view.startpage.StarterPageAnalyticsCallback;
import com.welvitro.ready.functional.view.startpage.StarterPageCommonButtonCallback;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.module.ModuleLicenseType;
import com.welvitro.ready.messages.InspectableSelectedMessage;
import com.welvitro.ready.security.view.SecurityContentProvider;
import com.welvitro.ready.ui.SelectedModelItemProvider;
import com.welvitro.ready.ui.help.SoapNG;
import com.welvitro.ready.ui.starterpage.OfflineWebPages;
import com.welvitro.servicev.ServiceVContentProvider;
import com.welvitro.servicev.core.model.impl.JmsMockService;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockService;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
@Singleton
public class FunctionalModuleGui extends ClassicModuleGui {
	private static final Logger log = LoggerFactory.getLogger(FunctionalModuleGui.class);

	private final ReadyApiEventBus eventBus;
	private final StarterPageCommonButtonCallback commonButtonCallback;
	private final LicenseManagerCallback licenseManagerCallback;
	/**
	 * Assigned only in getJavaScriptCallbacks, and initializeUI dereferences it, so it must have
	 * been created there first.
	 */
	private ModuleStarterPageCallback moduleStarterPageCallback;

	private InspectorHost inspectorHost;
	/**
	 * The order matters, because menu, toolbar and inspectable lookups stop at the first provider
	 * that answers.
	 */
	private List<ContentProvider> contentProviders;
	
	@Inject
	private ServiceVContentProvider serviceVContentProvider;
	
	@Inject
	private LoadUIContentProvider loadUIContentProvider;
	 
	@Inject
	public FunctionalModuleGui(ReadyApiEventBus eventBus,
							   StarterPageCommonButtonCallback commonButtonCallback,
							   LicenseManagerCallback licenseManagerCallback,
							   SoapUICore soapUICore) {
		super("Functional Testing GUI", LicensedModule.SoapUIPro);
		this.eventBus = eventBus;
		this.commonButtonCallback = commonButtonCallback;
		this.licenseManagerCallback = licenseManagerCallback;
		// The listener is registered in the constructor, but each of its callbacks acts only while
		// the module is active.
		getWorkspace().addWorkspaceListener(new WorkspaceListener());
	}

	// registers the content providers of this module
	private void initializeContent() {
		contentProviders = new ArrayList<ContentProvider>();
		contentProviders.add(new ApisContentProvider(eventBus, inspectorHost));
		contentProviders.add(new FunctionalModuleContentProvider(eventBus, inspectorHost));
		contentProviders.add(new SecurityContentProvider(eventBus, inspectorHost));
		// Guice injects fields before methods, so both injected providers are already set when
		// setInspectorHost runs this. Because they come last, the three providers created here
		// take precedence over them.
		contentProviders.add(loadUIContentProvider);
		contentProviders.add(serviceVContentProvider);
	}

	@Inject
	public void setInspectorHost(InspectorHost inspectorHost) {
		this.inspectorHost = inspectorHost;

		// Each call replaces the whole list with new provider instances bound to the given host.
		initializeContent();
	}
	
	@Override
	public void activate() {
		super.activate();
		
		// Conversion runs only if the module is active after the base activation.
		if (isActive()) {
			Workspace workspace = getWorkspace();
			loadUIContentProvider.convertLoadTests(workspace);
		}
	}
	
	@Override
	public boolean accepts(ModelItem modelItem) {
		// Workspaces and projects are accepted even when no provider accepts them.
		if ((modelItem instanceof Workspace) || (modelItem instanceof Project)) {
			return true;
		}
		
		for (ContentProvider contentProvider : contentProviders) {
			if (contentProvider.accepts(modelItem)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void initializeUI(JComponent rootComponent) {
		super.initializeUI(rootComponent);
		
		// Assigns the inherited recent-items listener. Its predicate decides which item types
		// count as recent for this module.
		recentModelItemDesktopListener = new RecentModelItemDesktopListener(
                getWorkspace(), FunctionalModule.ID, (ModelItem modelItem) -> {
		    return ModelSupport.isOneOf(modelItem, InterfacesModelItem.class, Interface.class, Operation.class,
			    Request.class, RestMethod.class, TestSuite.class, TestCase.class, TestStep.class,
			    LoadTestsModelItem.class, LoadTestModelItem.class,
			    SecurityTestsModelItem.class, SecurityTest.class,
			    RestMockService.class, WsdlMockService.class,
			    JmsMockService.class, TcpVirtMockService.class, JdbcMockService.class);
		});
		addRecentItemListener(recentModelItemDesktopListener);

		// Depends on getJavaScriptCallbacks having created moduleStarterPageCallback.
		moduleStarterPageCallback.setReloadable(getComponent().getStarterPagePanel());
	}
	
	@Nullable
	@Override
	protected List<JMenu> buildMenus() {
		ClassicModulePanel moduleUI = getComponent();
		SoapUIDesktop desktop = moduleUI.getDesktop();
		ModelItem currentModelItem = SelectedModelItemProvider.getInstance().getSelectedModelItem();

		// The first non-null result wins. For example, if ApisContentProvider returns menus for
		// the current selection, the functional provider is never asked.
		for (ContentProvider contentProvider : contentProviders) {
			List<JMenu> mainMenuItems = contentProvider.getMainMenuItems(currentModelItem, desktop);
			if (mainMenuItems != null) {
				return mainMenuItems;
			}
		}

		// Null when no provider supports the current selection.
		return null;
	}

	@Override
	public String getModuleToolbarComponentGroupId(){
		ModelItem currentModelItem = SelectedModelItemProvider.getInstance().getSelectedModelItem();

		for (ContentProvider contentProvider : contentProviders) {
			String mainToolbarGroupId = contentProvider.getMainToolbarGroupId(currentModelItem);
			// Blank ids are skipped as well as null ones, so a provider returning "" does not stop
			// the search.
			if (StringUtils.isNotBlank(mainToolbarGroupId)) {
				return mainToolbarGroupId;
			}
		}

		// The fallback id is the same one FunctionalModuleContentProvider returns.
		return "FunctionModuleToolbarActions";
	}

	@Override
	protected ActionListBuilderProvider getActionListBuilderProvider() {
		return new ActionListBuilderProvider(contentProviders, new SoapUIActionListBuilder());
	}

	@Override
	protected DesktopType getDesktopType() {
		return loadDesktopTypeFromSettings();
	}

	@Override
	protected void logMalformedURLException(MalformedURLException e) {
		log.warn("Starter page URL not valid: {} ", SoapNG.STARTER_PAGE_URL_SOAPUI_NG_BASE, e);
	}

	@Nullable
	@Override
	protected URL getBackupUrl() {
		String fileExtension = ".html";
		// Inserts the theme suffix before the extension: a file name of "start.html" with suffix
		// "dark" becomes "start-dark.html". String.replace changes every occurrence of ".html" in
		// the name.
		String fileName = OfflineWebPages.SOAPUI_START_PAGE.getFileName().replace(fileExtension, "-" + ReadyApiFlatlafConfig.getTheme().getImagePathSuffix() + fileExtension);
		// Class.getResource resolves a name without a leading slash relative to this class's
		// package and returns null when nothing is found, which matches the @Nullable.
		return getClass().getResource(fileName);
	}

	@Override
	protected Map<ModuleLicenseType, String> getStarterPageUrls() {
		// Only the BASE license type gets a starter page URL.
		Map<ModuleLicenseType, String> licenseTypeToURLMap = new HashMap<>();
		licenseTypeToURLMap.put(ModuleLicenseType.BASE, SoapNG.STARTER_PAGE_URL_SOAPUI_NG_BASE);
		return licenseTypeToURLMap;
	}

	@Override
	protected String getModuleId() {
		return FunctionalModule.ID;
	}

	@Override
	protected String getModuleLabel() {
		return FunctionalModule.MODULE_LABEL;
	}

	@Override
	protected Map<String, Object> getJavaScriptCallbacks() {
		Map<String, Object> javaScriptCallbacks = new HashMap<>();
		// Each call creates a new callback and replaces the field that initializeUI hands the
		// starter page panel to.
		moduleStarterPageCallback = new ModuleStarterPageCallback(getWorkspace(), FunctionalModule.ID);
		javaScriptCallbacks.put(ModuleStarterPageCallback.CALLBACK, moduleStarterPageCallback);
		javaScriptCallbacks.put(FunctionalModuleButtonCallback.CALLBACK, new FunctionalModuleButtonCallback(this));
		javaScriptCallbacks.put("samples", new FunctionalModuleSampleCallback());
		javaScriptCallbacks.put("commonButtonCallback", commonButtonCallback);
		javaScriptCallbacks.put("licenseManagerCallback", licenseManagerCallback);
		javaScriptCallbacks.put("analyticsCallback", new StarterPageAnalyticsCallback());

		return javaScriptCallbacks;
	}


	@Override
	public boolean canExclude(Class<? extends ModelItem> modelItemClass) {
		// Every item class except TestSuite can be excluded.
		return !modelItemClass.equals(TestSuite.class);
	}

	@Override
	public void updateChildComponentsUI() {
		SoapUIDesktop desktop = getComponent().getDesktop();
		// No desktop yet means there are no panels to refresh.
		if(desktop == null) {
			return;
		}
		DesktopPanel[] desktopPanels = desktop.getDesktopPanels();
		if(desktopPanels == null) {
			return;
		}
		Arrays.stream(desktopPanels).forEach(DesktopPanel::updatePanelUI);
	}

	/**
	 * Toggles the menus of the content providers supporting the selected model item and lets every
	 * content provider handle the selection; the inspector is hidden if none of them processed it.
	 * @param selectionMessage
	 */
	@Override
	public void handleModelItemSelected(ModelItemSelectionMessage selectionMessage) {
		super.handleModelItemSelected(selectionMessage);
		
		ModelItem itemSelected = selectionMessage.getItemSelected();
		for (ContentProvider contentProvider : contentProviders) {
			if (contentProvider.isModelItemSupported(itemSelected)) {
				// Menu toggling happens at once, on the caller's thread, and only for providers
				// that support the item.
				contentProvider.toggleMenus(itemSelected);
			}
		}

		// Handling by providers is deferred to a later turn of the Swing event thread, after the
		// menu toggling above.
		SwingUtilities.invokeLater(() -> {
			boolean isProcessed = false;
			for (ContentProvider contentProvider : contentProviders) {
				if (contentProvider.handleModelItemSelected(selectionMessage)) {
					isProcessed = true;
					// don't break here, every content provider gets the message
				}
			}

			// The inspector is hidden only when every provider returned false.
			if (!isProcessed) {
				inspectorHost.hideInspector();
			}
		});
	}

	@Override
	public void handleModelItemDeleted(ModelItemDeletionMessage deletionMessage) {
		super.handleModelItemDeleted(deletionMessage);

		for (ContentProvider contentProvider : contentProviders) {
			// Each provider is notified, with no early exit.
			contentProvider.handleModelItemDeleted(deletionMessage);
		}
	}

	@Handler
	public void handleLogItemSelectedMessage(LogItemSelectedMessage selectionMessage) {
		// Messages are ignored while another module is active.
		if (!isActive()) {
			return;
		}

		for (ContentProvider contentProvider : contentProviders) {
			contentProvider.handleLogItemSelected(selectionMessage);
		}
	}

	@Handler
	public void handleInspectableSelected(InspectableSelectedMessage selectedMessage) {
		if (!isActive()) {
			return;
		}

		for (ContentProvider contentProvider : contentProviders) {
			// The first provider that handles it ends the search, and the inspector is then left
			// as it is.
			if (contentProvider.handleInspectableSelected(selectedMessage)) {
				return;
			}
		}

		// Reached only when no provider handled the inspectable.
		inspectorHost.hideInspector();
	}

	private class WorkspaceListener extends WorkspaceListenerAdapter {
		/**
		 * Converts load tests of a newly added project, but only while this module is active.
		 */
		@Override
		public void projectAdded(Project project) {
			if (isActive()) {
				loadUIContentProvider.convertLoadTests(project);
			}
		}

		@Override
		public void projectOpened(Project project) {
			if (isActive()) {
				loadUIContentProvider.convertLoadTests(project);
			}
		}

		@Override
		public void workspaceSwitched(Workspace workspace) {
			if (isActive()) {
				loadUIContentProvider.convertLoadTests(workspace);
			}
		}
	}
}
