// Stand-in for the functional-test platform's message bundles (no part holds the platform):
// reads <package>/messages.properties beside the class and falls back to the key.
package com.eviware.soapui.support;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageSupport {
    private final Class<?> clazz;
    private ResourceBundle bundle;

    public MessageSupport(Class<?> clazz) {
        this.clazz = clazz;
        try {
            bundle = ResourceBundle.getBundle(clazz.getPackage().getName() + ".messages");
        } catch (MissingResourceException e) {
            bundle = null;
        }
    }

    public static MessageSupport getMessages(Class<?> clazz) {
        return new MessageSupport(clazz);
    }

    public String get(String key) {
        if (bundle != null) {
            for (String name : new String[]{clazz.getSimpleName() + "." + key, key}) {
                if (bundle.containsKey(name)) {
                    return bundle.getString(name);
                }
            }
        }
        return key;
    }

    public String get(String key, Object... args) {
        return MessageFormat.format(get(key), args);
    }
}
