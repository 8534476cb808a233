// Stand-in for the functional-test platform's generated XML config types of the dashboard tiles
// (no part holds the platform). Each config interface
// is backed by an untyped XMLBeans element: a property X is the child element "x", read and
// written as text, as an enumeration value, as a nested config, or as a list of texts or configs.
package com.eviware.soapui.config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

final class ConfigStandIn implements InvocationHandler {
    private static final QName TYPE = new QName("configType");

    private final Class<? extends XmlObject> type;
    private XmlObject element;

    private ConfigStandIn(Class<? extends XmlObject> type, XmlObject element) {
        this.type = type;
        this.element = element;
    }

    static <T extends XmlObject> T create(Class<T> type) {
        return wrap(type, XmlObject.Factory.newInstance());
    }

    static <T extends XmlObject> T wrap(Class<T> type, XmlObject element) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new ConfigStandIn(type, element)));
    }

    private static XmlObject unwrap(Object value) {
        if (value != null && Proxy.isProxyClass(value.getClass()) && Proxy.getInvocationHandler(value) instanceof ConfigStandIn) {
            return ((ConfigStandIn) Proxy.getInvocationHandler(value)).element;
        }
        return (XmlObject) value;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        Class<?> returnType = method.getReturnType();
        if (name.equals("copy") && (args == null || args.length == 0)) {
            return wrap(type, element.copy());
        }
        if (name.equals("set") && args != null && args.length == 1 && args[0] instanceof XmlObject) {
            element = element.set(unwrap(args[0]));
            return proxy;
        }
        if (method.getDeclaringClass() == Object.class || method.getDeclaringClass().isAssignableFrom(XmlObject.class)) {
            if (name.equals("equals")) {
                return proxy == args[0];
            }
            if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            try {
                return method.invoke(element, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        if (name.startsWith("isSet")) {
            return child(property(name, 5)) != null;
        }
        if (name.startsWith("unset")) {
            remove(property(name, 5));
            return null;
        }
        if (name.startsWith("addNew")) {
            return read(appendChild(property(name, 6)), returnType);
        }
        if (name.startsWith("get") && (name.endsWith("Array") || name.endsWith("List"))) {
            int suffix = name.endsWith("Array") ? 5 : 4;
            XmlObject[] children = element.selectChildren(new QName(property(name.substring(0, name.length() - suffix), 3)));
            Class<?> item = suffix == 4 ? listItemType(method) : returnType.getComponentType();
            if (XmlObject.class.isAssignableFrom(item)) {
                java.util.List<Object> configs = new java.util.ArrayList<>();
                for (XmlObject child : children) {
                    configs.add(read(child, item));
                }
                return configs;
            }
            if (args != null && args.length == 1) {
                return text(children[(Integer) args[0]]);
            }
            String[] texts = new String[children.length];
            for (int i = 0; i < children.length; i++) {
                texts[i] = text(children[i]);
            }
            return suffix == 4 ? java.util.Arrays.asList(texts) : texts;
        }
        if (name.startsWith("set") && name.endsWith("Array") && args.length == 2) {
            setText(element.selectChildren(new QName(property(name.substring(0, name.length() - 5), 3)))[(Integer) args[0]],
                    (String) args[1]);
            return null;
        }
        if (name.startsWith("set") && name.endsWith("Array")) {
            String property = property(name.substring(0, name.length() - 5), 3);
            remove(property);
            for (String text : args[0] == null ? new String[0] : (String[]) args[0]) {
                setText(appendChild(property), text);
            }
            return null;
        }
        if (name.startsWith("get") || name.startsWith("is")) {
            XmlObject child = child(property(name, name.startsWith("is") ? 2 : 3));
            return child == null ? defaultValue(returnType) : read(child, returnType);
        }
        if (name.startsWith("set")) {
            write(property(name, 3), args[0]);
            return null;
        }
        if (name.startsWith("add")) {
            setText(appendChild(property(name, 3)), String.valueOf(args[0]));
            return null;
        }
        throw new UnsupportedOperationException(method.toString());
    }

    private static String property(String methodName, int prefix) {
        String property = methodName.substring(prefix);
        return Character.toLowerCase(property.charAt(0)) + property.substring(1);
    }

    private XmlObject child(String property) {
        XmlObject[] children = element.selectChildren(new QName(property));
        return children.length == 0 ? null : children[0];
    }

    private void remove(String property) {
        for (XmlObject child : element.selectChildren(new QName(property))) {
            try (XmlCursor cursor = child.newCursor()) {
                cursor.removeXml();
            }
        }
    }

    private XmlObject appendChild(String property) {
        try (XmlCursor cursor = element.newCursor()) {
            cursor.toEndToken();
            cursor.beginElement(property);
        }
        XmlObject[] children = element.selectChildren(new QName(property));
        return children[children.length - 1];
    }

    private void write(String property, Object value) {
        if (value == null) {
            remove(property);
            return;
        }
        XmlObject child = child(property);
        if (child == null) {
            child = appendChild(property);
        }
        if (value instanceof XmlObject) {
            XmlObject source = unwrap(value);
            child.set(source);
            if (Proxy.isProxyClass(value.getClass())) {
                try (XmlCursor cursor = child.newCursor()) {
                    cursor.setAttributeText(TYPE, ((ConfigStandIn) Proxy.getInvocationHandler(value)).type.getName());
                }
            }
        } else if (value instanceof Calendar) {
            setText(child, ((GregorianCalendar) value).toZonedDateTime().toString());
        } else {
            setText(child, String.valueOf(value));
        }
    }

    @SuppressWarnings("unchecked")
    private Object read(XmlObject child, Class<?> returnType) throws ClassNotFoundException {
        if (returnType == String.class) {
            return text(child);
        }
        if (returnType == boolean.class || returnType == Boolean.class) {
            return Boolean.parseBoolean(text(child));
        }
        if (returnType == int.class) {
            return Integer.parseInt(text(child));
        }
        if (returnType == Calendar.class) {
            return GregorianCalendar.from(ZonedDateTime.parse(text(child)));
        }
        if (StringEnumAbstractBase.class.isAssignableFrom(returnType)) {
            try {
                return returnType.getMethod("forString", String.class).invoke(null, text(child));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Class<?> configType = returnType;
        try (XmlCursor cursor = child.newCursor()) {
            String stored = cursor.getAttributeText(TYPE);
            if (returnType == XmlObject.class && stored != null) {
                configType = Class.forName(stored);
            }
        }
        if (configType == XmlObject.class) {
            return child;
        }
        return wrap((Class<? extends XmlObject>) configType, child);
    }

    private static Class<?> listItemType(Method method) {
        java.lang.reflect.Type type = method.getGenericReturnType();
        if (type instanceof java.lang.reflect.ParameterizedType) {
            java.lang.reflect.Type item = ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments()[0];
            if (item instanceof Class) {
                return (Class<?>) item;
            }
        }
        return String.class;
    }

    private static Object defaultValue(Class<?> returnType) {
        if (returnType == boolean.class) {
            return false;
        }
        if (returnType == int.class) {
            return 0;
        }
        return null;
    }

    private static String text(XmlObject child) {
        try (XmlCursor cursor = child.newCursor()) {
            return cursor.getTextValue();
        }
    }

    private static void setText(XmlObject child, String text) {
        try (XmlCursor cursor = child.newCursor()) {
            cursor.setTextValue(text);
        }
    }
}
