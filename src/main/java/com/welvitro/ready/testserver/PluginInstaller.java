/*
 * Makes sure the bundled MQTT plugin jar is installed, installing it when no plugin has its id and
 * replacing an installed copy only when that copy's version is lower. The jar's version is read by
 * reflectively invoking a plugin loader method found by its signature. Every failure after the
 * file check is caught and logged as a warning, so the caller carries on.
 */
package com.welvitro.ready.testserver;

import com.eviware.soapui.SoapUIProCore;
import com.eviware.soapui.plugins.Plugin;
import com.eviware.soapui.plugins.PluginId;
import com.eviware.soapui.plugins.PluginInfo;
import com.eviware.soapui.plugins.PluginLoader;
import com.eviware.soapui.plugins.PluginManager;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiPaths;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginInstaller {

    private static final Logger logger = LoggerFactory.getLogger(PluginInstaller.class);

    private final PluginId pluginId = new PluginId("com.welvitro.plugins", "MQTT Support Plugin");
    /**
     * Resolved once per instance under the home directory's BundledPlugins folder; if the file is
     * missing, the check only logs a warning and returns.
     */
    private final File mqttPluginFile = ReadyApiPaths.relativeToReadyApiHomeDir("BundledPlugins", "ready-mqtt-plugin-dist.jar").toFile();

    public void checkAndInstallMqttPlugin() {
        if(!mqttPluginFile.exists()) {
            logger.warn("Unable to find MQTT plugin {}", mqttPluginFile);
            return;
        }

        SoapUIProCore soapUICore = (SoapUIProCore)ApplicationEnvironment.getSoapUICore();
        // Plugins are loaded before the installed list is read, so an existing copy can be matched
        // by id.
        soapUICore.ensurePluginsLoaded();
        PluginManager pluginManager = soapUICore.getPluginManager();
        pluginManager.getInstalledPlugins().stream()
                .filter(plugin -> plugin.getInfo().getId().equals(pluginId))
                .findFirst()  //VERSION CHECK AND REINSTALL HERE IF NECESSARY
                .ifPresentOrElse((Plugin plugin) -> {
                    try {
                        PluginLoader pluginLoader = pluginManager.getPluginLoader();
                        Method method = findLoadPluginInfoMethod(pluginLoader);
                        // Needed because the matched method may not be public; an empty collection
                        // is passed as its second argument.
                        method.setAccessible(true);
                        PluginInfo info = (PluginInfo) method.invoke(pluginLoader, mqttPluginFile, Collections.emptyList());
                        // Only a strictly lower installed version leads to uninstall and then
                        // install; an equal or higher version is left in place.
                        if (plugin.getInfo().getVersion().compareTo(info.getVersion()) < 0) {
                            logger.info("Upgrading MQTT Plugin");
                            pluginManager.uninstallPlugin(plugin);
                            pluginManager.installPlugin(mqttPluginFile);
                        }
                    } catch (Exception e) {
                        logger.warn("Unable to upgrade MQTT plugin", e);
                    }
                }, () -> {
                    try {
                        logger.info("Installing MQTT Plugin");
                        pluginManager.installPlugin(mqttPluginFile);
                    } catch (Exception e) {
                        logger.warn("Unable to install MQTT plugin", e);
                    }
                });
    }

    /**
     * Scans only methods declared on the loader's runtime class, not inherited ones, and returns
     * the first that returns PluginInfo and takes exactly (File, Collection). Declared-method
     * order is unspecified, so if several match, which one is returned is not fixed. If none
     * matches it throws, and the caller's catch logs this as a warning.
     */
    Method findLoadPluginInfoMethod(PluginLoader loader) {
        for(Method method : loader.getClass().getDeclaredMethods()) {
            if(method.getReturnType().equals(PluginInfo.class) &&
                    method.getParameterCount() == 2 &&
                    method.getParameterTypes()[0].equals(File.class) &&
                    method.getParameterTypes()[1].equals(Collection.class)) {
                return method;
            }
        }
        throw new NotImplementedException("Unable to find loadPluginInfoFrom method");
    }
}
