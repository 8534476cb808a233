// Stand-in for the functional-test platform's form field (no part holds the platform).
package com.eviware.x.form;

import javax.swing.JComponent;

public interface XFormField {
    String getValue();

    void setValue(String value);

    void setEnabled(boolean enabled);

    JComponent getComponent();

    /** Sets a named property of the field: "component" (the component shown) or "preferredSize". */
    void setProperty(String name, Object value);

    /** Enables the other field only while this field's value equals the value. */
    void addComponentEnabler(XFormField field, String value);

    void addFormFieldListener(XFormFieldListener listener);
}
