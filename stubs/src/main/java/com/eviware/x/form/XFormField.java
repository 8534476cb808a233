// Stand-in for the functional-test platform's form field (no part holds the platform).
package com.eviware.x.form;

import javax.swing.JComponent;

public interface XFormField {
    String getValue();

    void setValue(String value);

    void setEnabled(boolean enabled);

    JComponent getComponent();
}
