// Stand-in for the functional-test platform's installed plug-in (no part holds the platform).
package com.eviware.soapui.plugins;

import java.io.File;

public class Plugin {
    private final PluginInfo info;
    private final File file;

    public Plugin(PluginInfo info, File file) {
        this.info = info;
        this.file = file;
    }

    public PluginInfo getInfo() {
        return info;
    }

    public File getFile() {
        return file;
    }
}
