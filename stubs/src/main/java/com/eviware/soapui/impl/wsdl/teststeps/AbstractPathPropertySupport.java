// Stand-in for the functional-test platform's support of a property that holds a path: the path is
// kept as set and expanded and resolved against the project's folder when read (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;

public abstract class AbstractPathPropertySupport {
    private final ModelItem modelItem;

    protected AbstractPathPropertySupport(ModelItem modelItem) {
        this.modelItem = modelItem;
    }

    public ModelItem getModelItem() {
        return modelItem;
    }

    public abstract String getPropertyValue();

    public abstract void setPropertyValue(String value);

    /** Sets the path; when asked, a path under the project's folder is kept relative to it. */
    public String set(String value, boolean makeRelative) {
        String old = getPropertyValue();
        if (makeRelative && value != null) {
            com.eviware.soapui.model.project.Project project = com.eviware.soapui.model.support.ModelSupport.getModelItemProject(modelItem);
            if (project != null && project.getPath() != null) {
                String folder = new java.io.File(project.getPath()).getAbsoluteFile().getParent() + java.io.File.separator;
                if (value.startsWith(folder)) {
                    value = value.substring(folder.length());
                }
            }
        }
        setPropertyValue(value);
        return old;
    }

    public String get() {
        return getPropertyValue();
    }

    public String expand(PropertyExpansionContext context) {
        return PathUtils.expandPath(getPropertyValue(), modelItem, context);
    }
}
