// Stand-in for the functional-test platform's base of a module's classic GUI: a root panel that the
// subclass fills, its menus and the items it shows (no part holds the platform).
package com.eviware.soapui.ready;

import com.eviware.soapui.ui.Reloadable;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.NavigatorStyle;
import com.welvitro.ready.core.module.ModuleGui;
import com.welvitro.ready.license.protection.LicensedModule;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ClassicModuleGui implements ModuleGui {
    public enum DesktopType {
        TABBED, STANDALONE
    }

    private static final List<Reloadable> starterPagePanels = new CopyOnWriteArrayList<>();
    private final Workspace workspace;
    private final String label;
    private final LicensedModule licensedModule;
    private JPanel rootComponent;
    private boolean active;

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

    public synchronized Component getComponent() {
        if (rootComponent == null) {
            rootComponent = new JPanel(new BorderLayout());
            initializeUI(rootComponent);
        }
        return rootComponent;
    }

    protected void initializeUI(JComponent rootComponent) {
    }

    protected List<JMenu> buildMenus() {
        return new ArrayList<>();
    }

    public boolean isActive() {
        return active;
    }

    public void activate() {
        active = true;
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
        if (SoapUI.getDesktop() != null) {
            SoapUI.getDesktop().hideInspectors();
        }
    }
}
