/*
 * Creates and owns the application's main Swing window and handles shutdown with an optional
 * relaunch. Dependencies arrive through the injected constructor, and the module set through an
 * injected setter that sorts it by menu position; the window is built lazily on the first
 * getMainWindow call, so that setter must have run by then. Building the window registers it with
 * UISupport as main frame, dialog owner and display dispatcher. shutdown disposes the window,
 * closes the lifecycle manager under a time limit, optionally starts a new process from the
 * install directory, and ends the JVM.
 */
package com.welvitro.ready.ui.swing;

import com.eviware.soapui.actions.SoapUIPreferencesAction;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.ProSwingDialogs;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.netflix.governator.lifecycle.LifecycleManager;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.logging.ReadyApiLogger;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.core.utils.TimeLimitedCodeBlock;
import com.welvitro.ready.dashboard.DashboardServices;
import com.welvitro.ready.ui.ModuleLicenseMapper;
import com.welvitro.ready.ui.ReadyApiUi;
import com.welvitro.ready.ui.actions.file.ExitAction;
import com.welvitro.ready.ui.swinginvoke.SwingInvoke;
import com.welvitro.ready.ui.toolbar.ReadyApiToolbarBuilder;
import com.welvitro.ready.util.ReadyTools;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

@Singleton
public class SwingReadyApiUi implements ReadyApiUi {
    @ReadyApiLogger
    Logger logger;
    private String readyApiVersion;
    private ReadyApiDisplayDispatcher displayDispatcher;
    private Workspace workspace;
    private final LifecycleManager lifecycleManager;
    private ReadyApiToolbarBuilder readyApiToolbarBuilder;
    private ExitAction exitAction;
    private ModuleLicenseMapper licenseMapper;
    private JFrame mainWindow;
    private List<ReadyApiModule> modules;
    private ReadyApiUiBuilder readyApiUiBuilder;

    @Inject
    public SwingReadyApiUi(ProductInfo info, ReadyApiDisplayDispatcher displayDispatcher, Workspace workspace, LifecycleManager lifecycleManager, ReadyApiToolbarBuilder readyApiToolbarBuilder, ExitAction exitAction, ModuleLicenseMapper licenseMapper) {
        this.readyApiVersion = info.getVersion();
        this.displayDispatcher = displayDispatcher;
        this.workspace = workspace;
        this.lifecycleManager = lifecycleManager;
        this.readyApiToolbarBuilder = readyApiToolbarBuilder;
        this.exitAction = exitAction;
        this.licenseMapper = licenseMapper;
    }

    @Override
    @SwingInvoke
    public void runReadyApi() {
        logger.info("Starting " + ReadyApiCoreModule.READY_API_NAME + " " + readyApiVersion);

        getMainWindow().setVisible(true);
    }

    /**
     * The first call builds the window and, on Mac, installs the preferences shortcut; later calls
     * return the same frame.
     */
    public JFrame getMainWindow() {
        if (mainWindow == null) {
            buildMainWindow();
            addStandardPreferencesShortcutOnMac();
        }

        return mainWindow;
    }

    private void buildMainWindow() {
        readyApiUiBuilder = new ReadyApiUiBuilder(modules, displayDispatcher, workspace, readyApiToolbarBuilder, licenseMapper);
        mainWindow = readyApiUiBuilder.buildMainWindow(ReadyApiCoreModule.READY_API_NAME + " " + readyApiVersion);

        // Closing the window does nothing by itself; the listener routes every close through
        // exitAction instead.
        mainWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        mainWindow.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent windowEvent) {
                exitAction.actionPerformed(null);
            }
        });

        mainWindow.setIconImages(UISupport.getFrameIcons());
        // Other components, such as the chat link, wait until a main frame is set here.
        UISupport.setMainFrame(mainWindow);
        UISupport.setDialogs(new ProSwingDialogs(mainWindow));
        UISupport.setDisplayDispatcher(displayDispatcher);

        // Starts on the starter page when the dashboard is enabled, otherwise on the APIs module.
        displayDispatcher.activateModuleWithId(DashboardServices.isDashboardEnabled() ? ModuleType.STARTER_PAGE.getId() : ModuleType.APIS.getId());
    }

    private void addStandardPreferencesShortcutOnMac() {
        if (UISupport.isMac()) {
            // The dispatcher sees key events through the current keyboard focus manager. It reacts
            // only to ',' when the modifiers equal the meta mask alone, and returns false in both
            // cases, so the event still reaches its normal target.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
                @Override
                public boolean dispatchKeyEvent(KeyEvent keyEvent) {
                    int modifiers = keyEvent.getModifiers();

                    // Cmd + ',' (meta modifier) opens the preferences
                    if (keyEvent.getKeyChar() == ',' &&
                            ((modifiers == KeyEvent.META_DOWN_MASK) || (modifiers == KeyEvent.META_MASK))) {

                        SoapUIPreferencesAction.getInstance().actionPerformed(new ActionEvent(mainWindow, 1, "ShowPreferences"));
                        return false;
                    }
                    return false;
                }
            });

        }
    }

    @Inject
    public void setModules(Set<ReadyApiModule> modules) {
        // Copies the set into a list so it can be ordered by menu position before the builder uses
        // it.
        List<ReadyApiModule> moduleList = new ArrayList<>(modules);
        Collections.sort(moduleList, new ModuleMenuPositionComparator());
        this.modules = moduleList;
    }

    @Override
    public void shutdown(boolean relaunch) {
        // Steps run in order: the window is disposed, the lifecycle manager is closed under a
        // 3-second limit, the relaunch is attempted, and System.exit(0) runs whether or not a
        // relaunch happened.
        mainWindow.dispose();
        shutdownLifecycleManager();

        if (relaunch) {
            if (launchedFromIntelliJ()) {
                UISupport.showInfoMessage("Launcher not found.\nYou need to restart the application manually.");
            } else {
                relaunchReadyApi();
            }
        }
        System.exit(0);
    }

    private boolean launchedFromIntelliJ() {
        // A missing class path property counts as no match; when the class path holds idea_rt.jar
        // the user is told to restart by hand instead of a relaunch.
        return StringUtils.defaultString(System.getProperty("java.class.path")).contains("idea_rt.jar");
    }

    private void relaunchReadyApi() {
        Path readyApiHomeDir = ReadyApiPaths.readyApiHomeDir();
        // Holds a String for a single-command exec or a String[] for an argument array; the exec
        // call below picks the overload by type.
        Object cmdLine;

        if (ReadyTools.isMac()) {
            String basePath = null;

            try {
                // Four levels above the home directory: for /x/Foo.app/p/q/r/s this yields
                // /x/Foo.app. Any failure, such as running out of parents, leaves basePath null
                // and falls through to the script.
                basePath = readyApiHomeDir.getParent().getParent().getParent().getParent().toString();
            } catch (Exception e) {
            }

            // Inside a .app bundle no relaunch is tried and the user is asked to restart manually.
            if (basePath != null && basePath.endsWith(".app")) {
                UISupport.showInfoMessage("Couldn't restart " + ReadyApiCoreModule.READY_API_NAME + " on exit. You need to restart it manually.");
                return;
            }

            cmdLine = readyApiHomeDir + "/ready-api.sh";
        } else if (ReadyTools.isWindows()) {
            // Prefers the launcher named after READY_API_VERSION, falling back to running
            // ready-api.bat through cmd /c.
            String execFileName = readyApiHomeDir + File.separator + "ReadyApi-" + ReadyApiCoreModule.READY_API_VERSION + ".exe";
            if (new File(execFileName).exists()) {
                cmdLine = new String[] {execFileName};
            } else {
                cmdLine = new String[] {"cmd", "/c ", readyApiHomeDir + File.separator + "ready-api.bat"};
            }
        } else {
            // Same choice on other systems: the versioned launcher without extension if present,
            // else ready-api.sh.
            String execFileName = readyApiHomeDir + File.separator + "ReadyApi-" + ReadyApiCoreModule.READY_API_VERSION;
            if (new File(execFileName).exists()) {
                cmdLine = execFileName;
            } else {
                cmdLine = readyApiHomeDir + File.separator + "ready-api.sh";
            }
        }

        try {
            if (cmdLine instanceof String) {
                Runtime.getRuntime().exec((String) cmdLine);
            } else {
                Runtime.getRuntime().exec((String[]) cmdLine);
            }
        } catch (Throwable e) {
            // Failures are only logged, so shutdown still reaches System.exit.
            logger.error("Couldn't relaunch " + ReadyApiCoreModule.READY_API_NAME + " before exiting due to error", e);
        }
    }

    /**
     * Only valid after getMainWindow has created the builder.
     */
    public boolean isViewComponentVisible(String componentName) {
        return readyApiUiBuilder.isViewComponentVisible(componentName);
    }

    private void shutdownLifecycleManager() {
        logger.info("Closing down " + readyApiVersion);
        try {
            // Any Throwable from the timed close is logged, so shutdown continues to the relaunch
            // and exit.
            TimeLimitedCodeBlock.runWithTimeout(new Runnable() {
                @Override
                public void run() {
                    lifecycleManager.close();
                }
            }, 3, TimeUnit.SECONDS);
        } catch (Throwable e) {
            logger.error("Shutdown error...", e);
        }
    }

    private class ModuleMenuPositionComparator implements Comparator<ReadyApiModule> {

        @Override
        public int compare(ReadyApiModule o1, ReadyApiModule o2) {
            // Sorts by ascending menu position: positions 10 and 30 give -20, so the module at 10
            // comes first.
            return o1.getMenuPosition() - o2.getMenuPosition();
        }
    }
}
