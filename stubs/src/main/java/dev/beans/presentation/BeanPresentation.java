/* Stand-in for the utility classes of the commercial licensing library (not served by any registry). */
package dev.beans.presentation;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/** Reads a bean's properties through its getters. */
public class BeanPresentation {
    private final Class<?> beanClass;

    BeanPresentation(Class<?> beanClass) {
        this.beanClass = beanClass;
    }

    public Object getPropertyValue(Object bean, String key) {
        try {
            for (PropertyDescriptor descriptor : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
                if (descriptor.getName().equals(key) && descriptor.getReadMethod() != null) {
                    return descriptor.getReadMethod().invoke(bean);
                }
            }
            return null;
        } catch (IntrospectionException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't read " + key + " of " + beanClass.getName(), e);
        }
    }
}
