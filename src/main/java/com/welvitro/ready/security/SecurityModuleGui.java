/*
 * Provides the Swing interface of the security module inside a classic module shell: it supplies
 * menus, a toolbar group, navigator style, starter-page URLs and JavaScript callbacks to the base
 * class, and decides which model items the module shows. Selection messages from the event bus
 * drive a single Details inspector. A selected security test is wrapped in an inspector view,
 * shown through showInInspector, and announced back on the bus. The starter-page callback created
 * for the JavaScript map is reused later by initializeUI.
 */
package com.welvitro.ready.security;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.ClassicModuleGui;
import com.eviware.soapui.ready.ClassicModulePanel;
import com.eviware.soapui.ready.ReadyApiModuleMenu;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.support.components.InspectorPanelWrapper;
import com.eviware.soapui.ui.ModuleStarterPageCallback;
import com.eviware.soapui.ui.NavigatorStyle;
import com.eviware.soapui.ui.desktop.RecentModelItemDesktopListener;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.module.ModuleLicenseType;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.messages.InspectableSelectedMessage;
import com.welvitro.ready.security.actions.NewSecurityTestAction;
import com.welvitro.ready.security.actions.SecurityModuleActionListBuilder;
import com.welvitro.ready.security.events.SecuritySelectionNotification;
import com.welvitro.ready.security.view.SecurityTestInspectorView;
import com.welvitro.ready.security.view.starterpage.SecurityModuleButtonCallback;
import com.welvitro.ready.security.view.starterpage.SecurityModuleSampleCallback;
import com.welvitro.ready.ui.inspector.IdentifiableInspectorPanel;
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

/**
 * Marked as a bus event handler and bound as a Guice singleton, so the injector hands out one
 * shared instance.
 */
@ReadyApiEventHandler
@Singleton
public class SecurityModuleGui extends ClassicModuleGui {
    Logger logger = LoggerFactory.getLogger( SecurityModuleGui.class );
    /**
     * Assigned only in getJavaScriptCallbacks, while initializeUI dereferences it, so that method
     * must have run first or initializeUI throws a NullPointerException.
     */
    private ModuleStarterPageCallback moduleStarterPageCallback;

    /**
     * Key of the only inspector this module registers; initializeUI adds it and showInInspector
     * fills it, so both must use the same string.
     */
    private static final String DETAILS_INSPECTOR = "Details";

    private NewSecurityTestAction newSecurityTestAction;
    private final ReadyApiEventBus eventBus;
    /**
     * Content now in the inspector, kept only when it implements Releasable; it is released before
     * new content is shown, and modelItemSelected hides inspectors only while it is non-null.
     */
    private Releasable currentInspectorPanel;
    /**
     * Set when a security test is selected and cleared on project or workspace selection; other
     * selections leave it unchanged.
     */
    private SecurityTest selectedSecurityTest;

    private ReadyApiModuleMenu moduleMenu;

    @Inject
    public SecurityModuleGui( Workspace workspace,
                              NewSecurityTestAction newSecurityTestAction,
                              ReadyApiEventBus eventBus ) {
        super( workspace, SecurityModule.MODULE_LABEL, LicensedModule.Secure );
        this.newSecurityTestAction = newSecurityTestAction;
        this.eventBus = eventBus;
    }

    @Override
    protected void initializeUI( JComponent componentToInitialize ) {
        super.initializeUI( componentToInitialize );
        ( ( ClassicModulePanel ) componentToInitialize ).getDesktop().addInspector( DETAILS_INSPECTOR, "Shows details of selected object" );

        // The predicate admits only security tests, so projects and workspaces are not tracked as
        // recent items for this module id.
        recentModelItemDesktopListener = new RecentModelItemDesktopListener( getWorkspace(), SecurityModule.ID,
                modelItem -> modelItem instanceof SecurityTest );
        addRecentItemListener( recentModelItemDesktopListener );

        moduleStarterPageCallback.setReloadable( getComponent().getStarterPagePanel() );
    }

    @Override
    public boolean accepts( ModelItem modelItem ) {
        return ModelSupport.isOneOf( modelItem, SecurityTest.class, WsdlProject.class, Workspace.class );
    }

    @Override
    protected List<JMenu> buildMenus() {
        ClassicModulePanel component = getComponent();

        // A new menu object is built on each call and kept in moduleMenu; each top-level menu is
        // filled from the named action group, and project actions come from their own group.
        moduleMenu = new ReadyApiModuleMenu( component );
        moduleMenu.setEnabledProjectActionGroup( "SecurityModuleTopLevelOpenProjectActions" );
        moduleMenu.addMenu( "Security", "SecurityModuleTopLevelSecurityTestActions" );
        moduleMenu.addMenu( "Scan", "SecurityModuleSecurityScanActions" );
        moduleMenu.buildMenus();

        return moduleMenu.getMenus();
    }

    @Override
    public String getModuleToolbarComponentGroupId() {
        return "SecurityModuleToolbarActions";
    }

    @Override
    protected ActionListBuilder getActionListBuilder() {
        return new SecurityModuleActionListBuilder();
    }

    @Override
    protected NavigatorStyle getNavigatorStyle() {
        return NavigatorStyle.PROJECTS_ONLY;
    }

    @Override
    public boolean canDisplay( Object modelItem ) {
        // Null yields false because instanceof is false for null.
        if( modelItem instanceof SecurityTest || ( modelItem instanceof WsdlProject ) || ( modelItem instanceof Workspace ) ) {
            return true;
        }
        else {
            return false;
        }
    }

    @Handler
    public void modelItemSelected( ModelItemSelectionMessage message ) {
        ModelItem selectedModelItem = message.getItemSelected();
        // Selecting a security test stores it and shows its inspector view. Selecting a project or
        // workspace clears the selection and hides inspectors if tracked content is showing. Any
        // other item, such as a test step, changes nothing.
        if( selectedModelItem instanceof SecurityTest ) {
            selectedSecurityTest = ( SecurityTest ) selectedModelItem;
            setInspector( new SecurityTestInspectorView( ( SecurityTest ) selectedModelItem ) );
        }
        else if( ( selectedModelItem instanceof Project ) || ( selectedModelItem instanceof Workspace ) ) {
            if( currentInspectorPanel != null ) {
                hideInspectors();
            }
            selectedSecurityTest = null;
        }
    }

    @Handler
    public void handleInspectableSelected( InspectableSelectedMessage message ) {
        // The inspectable must be non-null, because setInspector reads its source and parent id.
        setInspector( message.getInspectable() );
    }

    public void setInspector( IdentifiableInspectorPanel inspectableContent ) {
        // The wrapper gets a Runnable that routes its action through hideInspectors.
        showInInspector( new InspectorPanelWrapper( inspectableContent, new Runnable() {
            @Override
            public void run() {
                hideInspectors();
            }
        } ) );
        // Posted after the inspector is filled, so listeners receive the source and parent id of
        // the content now shown.
        eventBus.post( new SecuritySelectionNotification( inspectableContent.getSource(), inspectableContent.getParentId() ) );
    }

    @SwingInvoke
    public void showInInspector( JComponent inspectableContent ) {
        // The previous releasable panel is released before anything replaces it, including a null
        // argument.
        if( currentInspectorPanel != null ) {
            currentInspectorPanel.release();
            currentInspectorPanel = null;
        }
        SoapUIDesktop desktop = getComponent().getDesktop();
        // A null argument hides the inspectors instead of showing empty content;
        // currentInspectorPanel then stays null.
        if( inspectableContent == null ) {

            desktop.hideInspectors();
        }
        else {
            desktop.setInspectorContent( DETAILS_INSPECTOR, inspectableContent );
        }
        // Non-releasable content is shown but not tracked, so a later project or workspace
        // selection in modelItemSelected does not hide it.
        if( inspectableContent instanceof Releasable ) {
            currentInspectorPanel = ( Releasable ) inspectableContent;
        }
    }

    @Override
    protected void logMalformedURLException( MalformedURLException e ) {
        logger.warn( "Starter page URL not valid ", e );
    }

    @Override
    protected URL getBackupUrl() {
         return BackupStarterPages.SECURE.getURL();
    }

    @Override
    protected Map<ModuleLicenseType, String> getStarterPageUrls() {
        // A new map is built on each call. The PRO, TRIAL and BASE license types all map to the
        // same page, and any other license type has no entry.
        Map<ModuleLicenseType, String> urls = new HashMap<>();
        urls.put( ModuleLicenseType.PRO,
                "https://starter-pages.example/Appindex/ready-starter-pages/pro/2.5.0/secure-pro-starter-page.html" );
        urls.put( ModuleLicenseType.TRIAL,
                "https://starter-pages.example/Appindex/ready-starter-pages/pro/2.5.0/secure-pro-starter-page.html" );
        urls.put( ModuleLicenseType.BASE,
                "https://starter-pages.example/Appindex/ready-starter-pages/pro/2.5.0/secure-pro-starter-page.html" );
        return urls;
    }

    @Override
    protected String getModuleId() {
        return SecurityModule.ID;
    }

    @Override
    protected String getModuleLabel() {
        return SecurityModule.MODULE_LABEL;
    }

    @Override
    protected Map<String, Object> getJavaScriptCallbacks() {

        Map<String, Object> callbacks = new HashMap<>();

        // Kept in a field as well as the map, because initializeUI later gives it the starter page
        // panel.
        moduleStarterPageCallback = new ModuleStarterPageCallback( getWorkspace(), SecurityModule.ID );
        callbacks.put( ModuleStarterPageCallback.CALLBACK, moduleStarterPageCallback );
        callbacks.put( SecurityModuleButtonCallback.CALLBACK,
                new SecurityModuleButtonCallback( getWorkspace(), this, newSecurityTestAction ) );
        // This key is a literal string, unlike the other two, which use the callbacks' CALLBACK
        // constants.
        callbacks.put( "samples", new SecurityModuleSampleCallback() );

        return callbacks;
    }

    @Override
    public boolean canExclude( Class<? extends ModelItem> type ) {
        // Uses equals rather than an assignability check, so only TestSuite.class itself yields
        // false. A subclass of TestSuite, like any other model item type, returns true.
        return !type.equals( TestSuite.class );
    }

}
