// Stand-in for the functional-test platform's base of a module's classic GUI: the classic module
// panel (navigator, properties, desktop and starter page) that the subclass fills, its menus, the
// items it shows and the selections it follows (no part holds the platform).
package com.eviware.soapui.ready;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.support.action.swing.ActionListBuilderProvider;
import com.eviware.soapui.ui.NavigatorStyle;
import com.eviware.soapui.ui.Reloadable;
import com.eviware.soapui.ui.StarterPage;
import com.eviware.soapui.ui.desktop.DesktopListener;
import com.eviware.soapui.ui.desktop.RecentModelItemDesktopListener;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.module.support.SimpleModuleGui;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.module.ModuleLicenseType;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.ReadyApiUi;
import net.engio.mbassy.listener.Handler;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ClassicModuleGui extends SimpleModuleGui {
    public enum DesktopType {
        TABBED, STANDALONE
    }

    private static final List<Reloadable> starterPagePanels = new CopyOnWriteArrayList<>();
    private final Workspace workspace;
    private final String label;
    private final LicensedModule licensedModule;
    private ClassicModulePanel rootComponent;
    private boolean active;
    private Provider<ReadyApiUi> readyApiUi;
    private LicenseManagerServiceFactory licenseManagerServiceFactory;
    private ReadyApiPanelBuilderRegistry panelBuilderRegistry;
    protected RecentModelItemDesktopListener recentModelItemDesktopListener;

    protected ClassicModuleGui(Workspace workspace, String label, LicensedModule licensedModule) {
        this.workspace = workspace;
        this.label = label;
        this.licensedModule = licensedModule;
    }

    protected ClassicModuleGui(Workspace workspace, String label) {
        this(workspace, label, null);
    }

    protected ClassicModuleGui(String label, LicensedModule licensedModule) {
        this(null, label, licensedModule);
    }

    @Inject
    void setClassicModuleServices(Provider<ReadyApiUi> readyApiUi, LicenseManagerServiceFactory licenseManagerServiceFactory,
                                  ReadyApiPanelBuilderRegistry panelBuilderRegistry) {
        this.readyApiUi = readyApiUi;
        this.panelBuilderRegistry = panelBuilderRegistry;
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }

    /** The starter pages of all module GUIs, e.g. for the dashboard to refresh. */
    public static Collection<Reloadable> getStarterPagePanels() {
        return Collections.unmodifiableList(starterPagePanels);
    }

    protected static void addStarterPagePanel(Reloadable panel) {
        starterPagePanels.add(panel);
    }

    public Workspace getWorkspace() {
        return workspace != null ? workspace : SoapUI.getWorkspace();
    }

    public LicensedModule getLicensedModule() {
        return licensedModule;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean hasRootComponent() {
        return rootComponent != null;
    }

    /** The module's panel, built on the first call; the starter page's callbacks are made before the subclass fills it. */
    public synchronized ClassicModulePanel getComponent() {
        if (rootComponent == null) {
            ActionListBuilder actionListBuilder = getActionListBuilderProvider();
            rootComponent = new ClassicModulePanel.Builder(getWorkspace())
                    .withStarterPage(buildStarterPage(getJavaScriptCallbacks()))
                    .withPanelBuilderRegistry(panelBuilderRegistry)
                    .withNavigatorStyle(getNavigatorStyle())
                    .withModelItemFilter(this::accepts)
                    .withActionListBuilder(actionListBuilder != null ? actionListBuilder : getActionListBuilder())
                    .withReadyApiUi(readyApiUi == null ? null : readyApiUi.get())
                    .withLicensedModule(licenseManagerServiceFactory == null ? null : licensedModule)
                    .withLicenseManagerServiceFactory(licenseManagerServiceFactory)
                    .build();
            initializeUI(rootComponent);
        }
        return rootComponent;
    }

    /** The starter page: the module's offline page when it has one. */
    private StarterPage buildStarterPage(Map<String, Object> javaScriptCallbacks) {
        String title = getModuleLabel() + " Starter Page";
        return new StarterPage() {
            private JComponent component;

            public String getTitle() {
                return title;
            }

            public JComponent getComponent() {
                if (component == null) {
                    component = new JLabel(title);
                    URL url = getBackupUrl();
                    try {
                        if (url != null) {
                            // Read here rather than by setPage, which fills the page on a loader
                            // thread while it is laid out; it is complete before it is shown.
                            JEditorPane page = new JEditorPane("text/html", null);
                            try (InputStream in = url.openStream()) {
                                page.read(in, url);
                            }
                            page.setEditable(false);
                            component = new JScrollPane(page);
                        }
                    } catch (IOException e) {
                        SoapUI.logError(e, "Starter page of " + getModuleLabel() + " not readable");
                    }
                }
                return component;
            }
        };
    }

    protected void initializeUI(JComponent rootComponent) {
    }

    protected void finalizeUI(JComponent rootComponent) {
    }

    protected void addRecentItemListener(DesktopListener listener) {
        getComponent().getDesktop().addDesktopListener(listener);
    }

    protected List<JMenu> buildMenus() {
        return new ArrayList<>();
    }

    /** The module's main menus for the selected item. */
    public List<JMenu> getMenus() {
        List<JMenu> menus = buildMenus();
        return menus == null ? new ArrayList<>() : menus;
    }

    protected ActionListBuilderProvider getActionListBuilderProvider() {
        return null;
    }

    protected ActionListBuilder getActionListBuilder() {
        return null;
    }

    @Handler
    public void handleModelItemSelected(ModelItemSelectionMessage selectionMessage) {
    }

    @Handler
    public void handleModelItemDeleted(ModelItemDeletionMessage deletionMessage) {
    }

    public boolean isActive() {
        return active;
    }

    /** The active module's desktop is the one that items are shown on. */
    public void activate() {
        active = true;
        SoapUI.setDesktop(getComponent().getDesktop());
        UISupport.displayModule(getModuleId());
    }

    public boolean accepts(ModelItem modelItem) {
        return false;
    }

    public boolean canDisplay(Object objectToDisplay) {
        return objectToDisplay instanceof ModelItem && accepts((ModelItem) objectToDisplay);
    }

    public Object display(Object objectToDisplay) {
        return canDisplay(objectToDisplay) ? UISupport.showDesktopPanel((ModelItem) objectToDisplay) : null;
    }

    public void moduleUIPrefsChanged() {
        updateChildComponentsUI();
    }

    public void updateChildComponentsUI() {
        if (rootComponent != null) {
            javax.swing.SwingUtilities.updateComponentTreeUI(rootComponent);
        }
    }

    public boolean canExclude(Class<? extends ModelItem> modelItemClass) {
        return false;
    }

    public String getModuleToolbarComponentGroupId() {
        return getModuleId() + "Toolbar";
    }

    protected NavigatorStyle getNavigatorStyle() {
        return NavigatorStyle.ALL;
    }

    protected DesktopType getDesktopType() {
        return loadDesktopTypeFromSettings();
    }

    protected DesktopType loadDesktopTypeFromSettings() {
        return DesktopType.valueOf(SoapUI.getSettings().getString(getModuleId() + "@desktopType", DesktopType.TABBED.name()));
    }

    protected void logMalformedURLException(MalformedURLException e) {
        SoapUI.logError(e, "Malformed starter page URL of " + getModuleLabel());
    }

    protected URL getBackupUrl() {
        return null;
    }

    /** The online starter page of each licence type. */
    protected Map<ModuleLicenseType, String> getStarterPageUrls() {
        return new HashMap<>();
    }

    protected String getModuleId() {
        return getClass().getSimpleName();
    }

    protected String getModuleLabel() {
        return label;
    }

    protected Map<String, Object> getJavaScriptCallbacks() {
        return new HashMap<>();
    }

    public void reloadOtherStarterPages() {
        starterPagePanels.forEach(Reloadable::reload);
    }

    public void hideInspectors() {
        if (rootComponent != null) {
            rootComponent.getDesktop().hideInspectors();
        }
    }
}
