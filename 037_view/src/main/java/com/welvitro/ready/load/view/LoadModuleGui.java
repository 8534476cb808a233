/*
 * Provides the desktop module view for load tests. It decides which model items the module shows,
 * builds the starter page and its JavaScript handlers, and builds the menus, toolbar group and
 * action list. getStarterPage stores the ModuleStarterPageCallback that initializeUI later hands
 * the starter page panel, so initializeUI depends on getStarterPage having run first; otherwise
 * that field is still null.
 */
package com.welvitro.ready.load.view;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.testsuite.LoadTest;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.ClassicModuleGui;
import com.eviware.soapui.ready.ClassicModulePanel;
import com.eviware.soapui.ready.ReadyApiModuleMenu;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.AStarterPage;
import com.eviware.soapui.ui.ModelItemFilter;
import com.eviware.soapui.ui.ModuleStarterPageCallback;
import com.eviware.soapui.ui.NavigatorCustomizer;
import com.eviware.soapui.ui.StarterPage;
import com.eviware.soapui.ui.desktop.RecentModelItemDesktopListener;
import com.google.inject.Inject;
import com.welvitro.ready.load.actions.LoadModuleActionListBuilder;
import com.welvitro.ready.load.view.html.LoadModuleButtonCallback;
import com.welvitro.ready.load.view.html.LoadModuleSampleCallback;
import com.welvitro.ready.ui.starterpage.BackupStarterPages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadModuleGui extends ClassicModuleGui implements NavigatorCustomizer {
    /**
     * Instance field, so each GUI object looks up its own logger reference.
     */
    Logger logger = LoggerFactory.getLogger(LoadModuleGui.class);
    private ReadyApiModuleMenu menu;
    /**
     * Primary starter page address; getStarterPage falls back to the bundled backup page if this
     * fails to parse.
     */
    public static final String STARTER_PAGE_URL = "https://www.soapui.org/Appindex/ready-starter-pages/base/load-starter-page.html";
    /**
     * Null until getStarterPage runs; replaced on every call there.
     */
    private ModuleStarterPageCallback starterPageCallback;

    @Inject
    public LoadModuleGui(Workspace workspace) {
        super(workspace, "LoadUI");
    }

    @Override
    protected void initializeUI(JComponent navigatorContainer) {
        super.initializeUI(navigatorContainer);
        // Records recently opened items for this module, but the filter keeps only LoadTest
        // instances, which is narrower than accepts.
        addRecentItemListener(new RecentModelItemDesktopListener(getWorkspace(), "LoadUIModule", new ModelItemFilter() {

            @Override
            public boolean accepts(ModelItem modelItem) {
                return modelItem instanceof LoadTest;
            }
        }));
        // Lets the callback reload the starter page panel; this needs the callback created by
        // getStarterPage.
        starterPageCallback.setReloadable(getComponent().getStarterPagePanel());
    }

    @Override
    public boolean canDisplay(Object value) {
        // Null or non-ModelItem values fail the instanceof check and yield false; otherwise the
        // answer is the same as accepts.
        if (value instanceof ModelItem && accepts((ModelItem) value)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected StarterPage getStarterPage() {
        URL backupStarterPageURL = BackupStarterPages.LOAD.getURL();
        URL starterPageURL;
        try {
            // Parsed on each call; a malformed constant drops to the catch block, so the page
            // still gets the backup address.
            starterPageURL = new URL(STARTER_PAGE_URL);
        } catch (MalformedURLException e) {
            logger.warn("Starter page URL not valid: {} ", STARTER_PAGE_URL, e);
            starterPageURL = backupStarterPageURL;
        }
        // A fresh callback per call; the field always points at the one wired into the most
        // recently built page.
        starterPageCallback = new ModuleStarterPageCallback(getWorkspace(), "LoadUIModule");
        // Standard handlers are removed, and exactly three named handlers are registered; the
        // literal "samples" equals LoadModuleSampleCallback.CALLBACK.
        return AStarterPage.withTitleAndUrl("LoadUI", starterPageURL).withBackupUrl(backupStarterPageURL).
                withDescription("Info").withModuleId("LoadUIModule").withoutStandardJavaScriptHandlers()
                .withJavaScriptHandler(LoadModuleButtonCallback.CALLBACK, new LoadModuleButtonCallback(getWorkspace())).
                        withJavaScriptHandler(ModuleStarterPageCallback.CALLBACK, starterPageCallback).
                        withJavaScriptHandler("samples", new LoadModuleSampleCallback()).build();
    }

    @Override
    public boolean accepts(ModelItem modelItem) {
        // Accepts load tests plus their containing project and the workspace, so navigation from
        // parents also qualifies.
        return ModelSupport.isOneOf(modelItem, LoadTest.class, Project.class, Workspace.class);
    }

    @Override
    protected ClassicModuleGui.DesktopType getDesktopType() {
        // Read from settings on every call rather than cached.
        return loadDesktopTypeFromSettings();
    }

    @Override
    protected List<JMenu> buildMenus() {
        ClassicModulePanel clm = getComponent();
        // Each call builds a new menu and overwrites the stored one.
        menu = new ReadyApiModuleMenu(clm);
        menu.setEnabledProjectActionGroup("LoadModuleTopLevelOpenProjectActions");
        menu.addMenu("Load", "LoadModuleTopLevelSecurityTestActions");
        menu.buildMenus();
        return menu.getMenus();
    }

    @Override
    public String getModuleToolbarComponentGroupId() {
        return "LoadModuleToolbarActions";
    }

    protected ActionListBuilder getActionListBuilder() {
        return new LoadModuleActionListBuilder();
    }

    @Override
    public boolean isSwitchDesktopSupported() {
        return true;
    }
}
