// Stand-in for the functional-test platform's model helpers (no part holds the platform).
package com.eviware.soapui.model.support;

import java.util.List;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;

public class ModelSupport {
    /** The project that holds the item (the item itself when it is one), or null. */
    public static Project getModelItemProject(ModelItem modelItem) {
        for (ModelItem item = modelItem; item != null; item = item.getParent()) {
            if (item instanceof Project) {
                return (Project) item;
            }
        }
        return null;
    }

    public static ModelItem getNonVirtualModelItem(ModelItem modelItem) {
        return modelItem;
    }

    /** The first open project of the workspace, or null. */
    public static Project getSelectedProject() {
        for (Project project : SoapUI.getWorkspace().getProjectList()) {
            if (project.isOpen()) {
                return project;
            }
        }
        return null;
    }

    public static boolean isOneOf(ModelItem modelItem, Class<?>... classes) {
        for (Class<?> clazz : classes) {
            if (clazz.isInstance(modelItem)) {
                return true;
            }
        }
        return false;
    }

    /** The first of the items, or of their descendants, with the id; null when none has it. */
    public static ModelItem findModelItemById(List<? extends ModelItem> items, String id) {
        for (ModelItem item : items) {
            ModelItem found = findModelItemById(id, item);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static ModelItem findModelItemById(String id, ModelItem root) {
        if (root == null || id == null) {
            return null;
        }
        if (id.equals(root.getId())) {
            return root;
        }
        for (ModelItem child : root.getChildren()) {
            ModelItem found = findModelItemById(id, child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static ModelItem findModelItemByName(String name, ModelItem root) {
        if (root == null || name == null) {
            return null;
        }
        if (name.equals(root.getName())) {
            return root;
        }
        for (ModelItem child : root.getChildren()) {
            ModelItem found = findModelItemByName(name, child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
