// Stand-in for the functional-test platform's form field listener (no part holds the platform).
package com.eviware.x.form;

public interface XFormFieldListener {
    void valueChanged(XFormField sourceField, String newValue, String oldValue);
}
