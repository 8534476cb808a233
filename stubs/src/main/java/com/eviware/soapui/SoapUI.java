// Stand-in for the functional-test platform's static facade (no part holds the platform).
package com.eviware.soapui;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.monitor.TestMonitor;
import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.eviware.soapui.ui.Navigator;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import org.apache.log4j.Logger;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SoapUI {
    public static final Logger log = Logger.getLogger(SoapUI.class);

    private static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
            new SynchronousQueue<>(), runnable -> {
        Thread thread = new Thread(runnable, "soapui-worker");
        thread.setDaemon(true);
        return thread;
    });
    private static final TestMonitor testMonitor = new TestMonitor();
    private static volatile SoapUICore soapUICore;
    private static volatile Workspace workspace;
    private static volatile SoapUIDesktop desktop;
    private static volatile Navigator navigator;
    private static volatile boolean commandLine;
    private static volatile boolean launchedTestRunner;

    /** The navigator in which an item was selected last. */
    public static Navigator getNavigator() {
        return navigator;
    }

    public static void setNavigator(Navigator activeNavigator) {
        navigator = activeNavigator;
    }

    public static SoapUICore getSoapUICore() {
        return soapUICore;
    }

    public static void setSoapUICore(SoapUICore core) {
        soapUICore = core;
    }

    public static synchronized Settings getSettings() {
        if (soapUICore == null) {
            soapUICore = new SoapUICore(null);
        }
        return soapUICore.getSettings();
    }

    public static SoapUIActionRegistry getActionRegistry() {
        if (soapUICore == null) {
            getSettings();
        }
        return soapUICore.getActionRegistry();
    }

    public static synchronized Workspace getWorkspace() {
        if (workspace == null) {
            workspace = new WorkspaceImpl(null);
        }
        return workspace;
    }

    public static void setWorkspace(Workspace newWorkspace) {
        workspace = newWorkspace;
    }

    public static SoapUIDesktop getDesktop() {
        return desktop;
    }

    public static void setDesktop(SoapUIDesktop newDesktop) {
        desktop = newDesktop;
    }

    public static TestMonitor getTestMonitor() {
        return testMonitor;
    }

    public static ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    public static boolean isCommandLine() {
        return commandLine;
    }

    public static void setCommandLine(boolean value) {
        commandLine = value;
    }

    public static void setLaunchedTestRunner(boolean value) {
        launchedTestRunner = value;
    }

    public static boolean isLaunchedTestRunner() {
        return launchedTestRunner;
    }

    public static Logger ensureGroovyLog() {
        return Logger.getLogger("groovy.log");
    }

    public static List<Image> getFrameIcons() {
        return new ArrayList<>(com.eviware.soapui.support.UISupport.getFrameIcons());
    }

    public static void logError(Throwable e) {
        logError(e, null);
    }

    public static void logError(Throwable e, String message) {
        log.error(message != null ? message : String.valueOf(e), e);
    }
}
