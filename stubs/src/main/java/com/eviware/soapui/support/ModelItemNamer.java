// Stand-in for the functional-test platform's namer of new model items (no part holds the platform).
package com.eviware.soapui.support;

import com.eviware.soapui.model.ModelItem;

import java.util.List;

public class ModelItemNamer {
    /** The first of "prefix 1", "prefix 2", ... that no item of the list has. */
    public static String createName(String prefix, List<? extends ModelItem> items) {
        for (int i = 1; ; i++) {
            String name = prefix + " " + i;
            if (items.stream().noneMatch(item -> name.equals(item.getName()))) {
                return name;
            }
        }
    }

    /** The name, or the name with " 2", " 3", ... appended when a child of the parent has it. */
    public static String getUniqueName(String name, ModelItem parent) {
        List<? extends ModelItem> children = parent.getChildren();
        String candidate = name;
        for (int i = 2; ; i++) {
            String current = candidate;
            if (children.stream().noneMatch(item -> current.equals(item.getName()))) {
                return candidate;
            }
            candidate = name + " " + i;
        }
    }
}
