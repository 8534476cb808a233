// Stand-in for the functional-test platform's path property of a bean: read and written through the
// bean's getter and setter of that name (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.model.ModelItem;

import java.lang.reflect.Method;

public class BeanPathPropertySupport extends AbstractPathPropertySupport {
    private final Object bean;
    private final String property;

    public BeanPathPropertySupport(ModelItem modelItem, Object bean, String property) {
        super(modelItem);
        this.bean = bean;
        this.property = property;
    }

    private String accessor(String prefix) {
        return prefix + Character.toUpperCase(property.charAt(0)) + property.substring(1);
    }

    public String getPropertyValue() {
        try {
            Object value = bean.getClass().getMethod(accessor("get")).invoke(bean);
            return value == null ? null : String.valueOf(value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No readable property " + property + " of " + bean.getClass().getName(), e);
        }
    }

    public void setPropertyValue(String value) {
        try {
            for (Method method : bean.getClass().getMethods()) {
                if (method.getName().equals(accessor("set")) && method.getParameterCount() == 1) {
                    method.invoke(bean, value);
                    return;
                }
            }
            throw new IllegalStateException("No writable property " + property + " of " + bean.getClass().getName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
