// Stand-in for the functional-test platform's path helpers (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import com.eviware.soapui.model.support.ModelSupport;

import java.io.File;
import java.net.URI;

public class PathUtils {
    public static boolean isHttpPath(String path) {
        return path != null && (path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://"));
    }

    public static boolean isFilePath(String path) {
        if (path == null || path.trim().isEmpty() || isHttpPath(path)) {
            return false;
        }
        return path.startsWith("file:") || new File(path).isAbsolute() || new File(path).exists();
    }

    public static boolean isValidUri(String uri) {
        try {
            return uri != null && new URI(uri.trim()).getScheme() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Expands properties in the path and resolves a relative file path against the project's folder. */
    public static String expandPath(String path, ModelItem modelItem, PropertyExpansionContext context) {
        if (path == null) {
            return null;
        }
        String expanded = context == null ? PropertyExpander.expandProperties(modelItem, path)
                : PropertyExpander.expandProperties(context, path);
        if (isHttpPath(expanded) || new File(expanded).isAbsolute()) {
            return expanded;
        }
        com.eviware.soapui.model.project.Project project = ModelSupport.getModelItemProject(modelItem);
        if (project instanceof com.eviware.soapui.impl.wsdl.WsdlProject) {
            String projectPath = ((com.eviware.soapui.impl.wsdl.WsdlProject) project).getPath();
            if (projectPath != null && new File(projectPath).getParentFile() != null) {
                return new File(new File(projectPath).getParentFile(), expanded).getPath();
            }
        }
        return expanded;
    }

    public static String expandPath(String path, AbstractWsdlModelItem<?> modelItem) {
        return expandPath(path, modelItem, null);
    }

    public static boolean targetPathExists(String path, String apiKey) {
        if (isHttpPath(path)) {
            try {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(path).openConnection();
                if (apiKey != null) {
                    connection.setRequestProperty("Authorization", apiKey);
                }
                connection.setRequestMethod("HEAD");
                return connection.getResponseCode() < 400;
            } catch (Exception e) {
                return false;
            }
        }
        return path != null && new File(path).exists();
    }
}
