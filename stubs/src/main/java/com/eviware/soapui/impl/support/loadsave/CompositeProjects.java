// Stand-in for the functional-test platform's composite (folder) projects: the file name of an item
// in a composite project's folder (no part holds the platform).
package com.eviware.soapui.impl.support.loadsave;

import com.eviware.soapui.model.ModelItem;

public class CompositeProjects {
    /** The item's name with the characters that file names cannot hold replaced, plus ".xml". */
    public static String getFileNameForModelItem(ModelItem modelItem) {
        return modelItem.getName().replaceAll("[\\\\/:*?\"<>|]", "_") + ".xml";
    }
}
