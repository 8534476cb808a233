/*
 * Exposes a JavaBean to FreeMarker templates as a hash, a scalar and a sequence at once. A
 * property lookup reads the value through a BeanPresentation from BeanPresentationService, then
 * wraps it either as a NumberModel or as a child model of this class. The result is cached under a
 * full path built by walking the parent chain. Children share the root's presentation cache
 * through the parent link, while each model keeps its own value cache, which setBean clears.
 */
package dev.beans.presentation.freemarker;

import com.jp.protection.priv.products.Product;

import dev.beans.presentation.BeanPresentation;
import dev.beans.presentation.BeanPresentationService;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateNumberModel;
import freemarker.template.TemplateScalarModel;
import freemarker.template.TemplateSequenceModel;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Freemarker TemplateHashModel implementation to wrap a JavaBean and its descriptors.
 */
public class BeanPresentationTemplateHashModel implements TemplateHashModel, TemplateScalarModel,
        TemplateSequenceModel {

    protected Class fBeanClass;
    protected Object fSelector;
    protected Object fBean;
    protected BeanPresentationTemplateHashModel fParent;
    /**
     * Cache of BeanPresentation keyed by bean class; only the root model fills it, because
     * children delegate to their parent.
     */
    protected HashMap fBeanPresentations;
    /**
     * Per-model cache from full property path to the wrapped TemplateModel, created lazily on the
     * first get and cleared whenever the bean changes.
     */
    protected HashMap fValueMap;

    protected String fOwnPropertyName = null;
    protected boolean fSilentMode = true;
    protected static final SimpleScalar ERROR_SIMPLE_SCALAR;
    protected static final SimpleScalar NULL_SIMPLE_SCALAR;
    public static int flag;

    public boolean isSilentMode() {
        return fSilentMode;
    }

    public void setSilentMode(boolean silentMode) {
        fSilentMode = silentMode;
    }

    public String getOwnPropertyName() {
        return fOwnPropertyName;
    }

    public BeanPresentation getBeanPresentation(Class beanClass, Object selector) {
        // Delegating upward makes every model in one tree share the root's cache; the key is the
        // class alone, so a different selector for a cached class still gets the cached
        // presentation.
        if (fParent != null) {
            return fParent.getBeanPresentation(beanClass, selector);
        }
        if (fBeanPresentations == null) {
            fBeanPresentations = new HashMap();
        }

        BeanPresentation beanPresentation = (BeanPresentation) fBeanPresentations.get(beanClass);
        if (beanPresentation == null) {
            beanPresentation = BeanPresentationService.getInstance().getBeanPresentation(beanClass, selector);
            fBeanPresentations.put(beanClass, beanPresentation);
        }
        return beanPresentation;
    }

    public Object getBean() {
        return fBean;
    }

    public void setBean(Object aBean) {
        fBean = aBean;
        // Cached values belong to the old bean, so they must be dropped or later lookups would
        // return stale properties.
        if (fValueMap != null) {
            fValueMap.clear();
        }
    }

    public BeanPresentationTemplateHashModel(Class aBeanClass) {
        this(aBeanClass, null);
    }

    public BeanPresentationTemplateHashModel(Class aBeanClass, Object selector) {
        fBeanClass = aBeanClass;
        fSelector = selector;
    }

    public BeanPresentationTemplateHashModel(Class aBeanClass, Object selector, String ownName, BeanPresentationTemplateHashModel parent) {
        fBeanClass = aBeanClass;
        fSelector = selector;
        fOwnPropertyName = ownName;
        fParent = parent;
        if (flag != 0) {
            Product.z = !Product.z;
        }
    }

    public String getFullPropertyName(String propertyName) {
        int tempFlag = flag;
        boolean skipDelimiter = false;
        StringBuffer fullPropertyName = new StringBuffer(propertyName);
        BeanPresentationTemplateHashModel itParentHashModel = this;

        if (propertyName.startsWith("")) {
            skipDelimiter = true;
        }

        // Walks up from this model, prefixing each model's own property name, and stops no later
        // than the first model that has no own name.
        while (itParentHashModel != null) {
            String ownPropertyName = itParentHashModel.getOwnPropertyName();
            if (ownPropertyName != null) {
                if (!skipDelimiter) {
                    fullPropertyName.insert(0, "");
                }
                skipDelimiter = false;
                fullPropertyName.insert(0, ownPropertyName);
                itParentHashModel = itParentHashModel.getParent();
                if (tempFlag != 0) {
                    break;
                }
            } else {
                break;
            }
        }

        String returnString = fullPropertyName.toString();

        if (Product.z) {
            tempFlag++;
            flag = tempFlag;
        }

        return returnString;
    }

    public BeanPresentationTemplateHashModel getParent() {
        return fParent;
    }

    public TemplateModel get(String key) throws TemplateModelException {

        int tempFlag = flag;

        // Without a bean there is nothing to read, so silent mode returns the error scalar and
        // strict mode throws.
        if (fBean == null) {
            if (isSilentMode()) {
                return ERROR_SIMPLE_SCALAR;
            } else {
                throw new TemplateModelException(STRINGS[0]);
            }
        }
        TemplateModel hashModel = null;

        String fullPropertyName = getFullPropertyName(key);

        if (fValueMap == null) {
            fValueMap = new HashMap();
        }

        // Values are cached under the full path rather than the bare key, and the property is read
        // from fBean through the presentation of fBeanClass.
        hashModel = (TemplateModel) fValueMap.get(fullPropertyName);
        if (hashModel == null) {
            try {
                BeanPresentation bp = getBeanPresentation(fBeanClass, fSelector);
                // When the property value is null, the result is NULL_SIMPLE_SCALAR, which is not
                // stored in fValueMap, so every later get repeats the lookup.
                Object value = bp.getPropertyValue(fBean, key);

                if (value != null) {
                    if (value instanceof Number) {
                        hashModel = new NumberModel((Number) value);
                        fValueMap.put(fullPropertyName, hashModel);
                        if (tempFlag == 0) {
                            return hashModel;
                        }
                    }

                    // A non-number value becomes a child model typed by the value's runtime class,
                    // so nested properties resolve through that class's presentation and inherit
                    // this silent mode.
                    hashModel = new BeanPresentationTemplateHashModel(value.getClass(), fSelector, fullPropertyName, this);
                    ((BeanPresentationTemplateHashModel) hashModel).setBean(value);
                    ((BeanPresentationTemplateHashModel) hashModel).setSilentMode(isSilentMode());
                    fValueMap.put(fullPropertyName, hashModel);
                    if (tempFlag == 0) {
                        return hashModel;
                    }
                }
                hashModel = NULL_SIMPLE_SCALAR;
            } catch (IllegalArgumentException e) {
                if (isSilentMode()) {
                    hashModel = ERROR_SIMPLE_SCALAR;
                } else {
                    throw e;
                }
            }
        }
        return hashModel;
    }

    public boolean isEmpty() throws TemplateModelException {
        return false;
    }

    /**
     * Returns the toString() version of this Bean
     *
     * @return String the toString() version of this Bean
     */
    public String getAsString() throws TemplateModelException {
        return fBean.toString();
    }

    public static void main(String[] args) {
        try {
            BeanPresentationTemplateHashModel templateHash = new BeanPresentationTemplateHashModel(ArrayList.class);
            List aList = new ArrayList();
            templateHash.setBean(aList);
            System.out.println(STRINGS[2] + templateHash.get(STRINGS[3]));
        } catch (TemplateModelException e) {
            e.printStackTrace();
        }
    }

    /**
     * Minimal TemplateNumberModel that hands a boxed number to FreeMarker as is, so numeric
     * properties behave as numbers in templates.
     */
    public static class NumberModel implements TemplateNumberModel {

        private Number number;

        public NumberModel(Number number) {
            this.number = number;
        }

        public Number getAsNumber() throws TemplateModelException {
            return number;
        }
    }

    public TemplateModel get(int index) throws TemplateModelException {
        TemplateModel hashModel = null;
        // Index access is offered only for arrays and Lists and reuses the string lookup with the
        // index as key, so item 2 is fetched as property "2"; any other bean class gets null.
        if (fBeanClass.isArray() || List.class.isAssignableFrom(fBeanClass)) {
            hashModel = get(index + "");
        }

        return hashModel;
    }

    public int size() {
        int size = 0;

        // Sizes come from Array.getLength for arrays and List.size for lists; any other bean class
        // reports zero.
        if (fBeanClass.isArray()) {
            size = Array.getLength(fBean);
            if (flag == 0) {
                return size;
            }
        }
        if (List.class.isAssignableFrom(fBeanClass)) {
            size = ((List) fBean).size();
        }
        return size;
    }

    /**
     * Lets a wrapped Number be read numerically; otherwise the exception message includes the
     * bean's string form, so fBean must not be null here.
     */
    public Number getAsNumber() throws TemplateModelException {
        if (fBean instanceof Number) {
            return (Number) fBean;
        } else {
            throw new TemplateModelException(STRINGS[1] + getAsString());
        }
    }

    private static final String[] STRINGS;

    static {
        String[] s = new String[5];
        s[0] = decode("");
        s[1] = decode("");
        s[2] = decode("");
        s[3] = decode("");
        s[4] = decode("");
        STRINGS = s;
        ERROR_SIMPLE_SCALAR = new SimpleScalar(STRINGS[4]);
        NULL_SIMPLE_SCALAR = new SimpleScalar("");
    }

    // Reverses the character-wise XOR applied to the string constants
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with a period of five over the character position; because XOR undoes
            // itself, the same routine reverses the transform, and interning makes equal results
            // share one instance.
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
