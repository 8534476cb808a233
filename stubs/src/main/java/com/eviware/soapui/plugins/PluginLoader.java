// Stand-in for the functional-test platform's plug-in loader: reads a plug-in jar's id and version
// from its manifest (Plugin-Group, Plugin-Name, Plugin-Version) (no part holds the platform).
package com.eviware.soapui.plugins;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class PluginLoader {
    public Plugin loadPlugin(File file) throws IOException {
        try (JarFile jar = new JarFile(file)) {
            Attributes attributes = jar.getManifest() == null ? new Attributes() : jar.getManifest().getMainAttributes();
            String name = attributes.getValue("Plugin-Name");
            return new Plugin(new PluginInfo(new PluginId(attributes.getValue("Plugin-Group"),
                    name != null ? name : file.getName().replaceFirst("\\.jar$", "")), attributes.getValue("Plugin-Version")), file);
        }
    }
}
