// Stand-in for the functional-test platform's message bundles (no part holds the platform):
// reads <package>/messages.properties beside the class and falls back to the key.
// Provisional copy for the database area: only the members it calls.
package com.eviware.soapui.support;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageSupport {
    private final ResourceBundle bundle;

    private MessageSupport(Class<?> clazz) {
        ResourceBundle found;
        try {
            found = ResourceBundle.getBundle(clazz.getPackage().getName() + ".messages");
        } catch (MissingResourceException e) {
            found = null;
        }
        bundle = found;
    }

    public static MessageSupport getMessages(Class<?> clazz) {
        return new MessageSupport(clazz);
    }

    public String get(String key) {
        return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : key;
    }
}
