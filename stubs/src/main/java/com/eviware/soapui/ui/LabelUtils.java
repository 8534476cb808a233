// Stand-in for the functional-test platform's label helpers (no part holds the platform): an
// item's name with the path of the items above it, as a styled (HTML) label text.
package com.eviware.soapui.ui;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.workspace.Workspace;

public class LabelUtils {
    public static String createStyledLabelWithTestPath(ModelItem item) {
        StringBuilder path = new StringBuilder();
        for (ModelItem parent = item.getParent(); parent != null && !(parent instanceof Workspace); parent = parent.getParent()) {
            path.insert(0, path.length() == 0 ? escape(parent.getName()) : escape(parent.getName()) + " / ");
        }
        return "<html>" + escape(item.getName()) + (path.length() == 0 ? "" : " <font color=gray>(" + path + ")</font>") + "</html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
