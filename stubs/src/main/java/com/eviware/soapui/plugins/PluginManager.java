// Stand-in for the functional-test platform's plug-in manager: the plug-in jars of a folder (no part holds the platform).
package com.eviware.soapui.plugins;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PluginManager {
    private final File pluginDirectory;
    private final PluginLoader pluginLoader = new PluginLoader();
    private final List<Plugin> plugins = new ArrayList<>();

    public PluginManager(File pluginDirectory) {
        this.pluginDirectory = pluginDirectory;
    }

    public synchronized void loadPlugins() {
        plugins.clear();
        File[] files = pluginDirectory.listFiles((dir, name) -> name.endsWith(".jar"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                plugins.add(pluginLoader.loadPlugin(file));
            } catch (IOException e) {
                com.eviware.soapui.SoapUI.logError(e, "Failed to load plug-in " + file);
            }
        }
    }

    public synchronized Collection<Plugin> getInstalledPlugins() {
        return new ArrayList<>(plugins);
    }

    public PluginLoader getPluginLoader() {
        return pluginLoader;
    }

    public synchronized Plugin installPlugin(File file) throws IOException {
        pluginDirectory.mkdirs();
        File target = new File(pluginDirectory, file.getName());
        Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Plugin plugin = pluginLoader.loadPlugin(target);
        plugins.removeIf(installed -> installed.getInfo().getId().equals(plugin.getInfo().getId()));
        plugins.add(plugin);
        return plugin;
    }

    public synchronized boolean uninstallPlugin(Plugin plugin) throws IOException {
        plugins.remove(plugin);
        return plugin.getFile() != null && Files.deleteIfExists(plugin.getFile().toPath());
    }
}
