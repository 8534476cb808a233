/* Stand-in for the utility classes of the commercial licensing library (not served by any registry). */
package dev.beans.presentation;

public class BeanPresentationService {
    private static final BeanPresentationService INSTANCE = new BeanPresentationService();

    public static BeanPresentationService getInstance() {
        return INSTANCE;
    }

    public BeanPresentation getBeanPresentation(Class<?> beanClass, Object selector) {
        return new BeanPresentation(beanClass);
    }
}
