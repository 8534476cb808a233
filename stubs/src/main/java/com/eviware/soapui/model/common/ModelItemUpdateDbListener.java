// Stand-in for the functional-test platform's listener that keeps stored model item names current
// (no part holds the platform): only the members that the database calls.
package com.eviware.soapui.model.common;

public class ModelItemUpdateDbListener {
    /**
     * The stored name; the platform would give the current name of the model item with this id.
     */
    public static String actualizeModelItemName(String modelItemId, String storedName) {
        return storedName;
    }
}
