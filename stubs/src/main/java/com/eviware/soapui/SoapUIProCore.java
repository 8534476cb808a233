// Stand-in for the functional-test platform's Pro core: the core with the plug-ins of the user's
// plug-in folder (no part holds the platform).
package com.eviware.soapui;

import com.eviware.soapui.plugins.PluginManager;
import com.google.inject.Injector;

import java.io.File;

public class SoapUIProCore extends SoapUICore {
    private static SoapUIProCore instance;
    private final Injector injector;
    private final PluginManager pluginManager;
    private boolean pluginsLoaded;

    public SoapUIProCore(Injector injector, boolean initSettings, String settingsFile, String settingsPassword) {
        super(settingsFile);
        this.injector = injector;
        this.pluginManager = new PluginManager(new File(System.getProperty("user.home"), ".soapuios/plugins"));
        instance = this;
    }

    public static SoapUIProCore getInstance() {
        return instance;
    }

    public Injector getInjector() {
        return injector;
    }

    public synchronized void ensurePluginsLoaded() {
        if (!pluginsLoaded) {
            pluginManager.loadPlugins();
            pluginsLoaded = true;
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
