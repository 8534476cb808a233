// Stand-in for the functional-test platform's form dialog (no part holds the platform).
package com.eviware.x.form;

public interface XFormDialog {
    boolean show();

    String getValue(String field);

    void setValue(String field, String value);

    boolean getBooleanValue(String field);

    void setBooleanValue(String field, boolean value);

    int getValueIndex(String field);

    void setOptions(String field, Object[] options);

    XFormField getFormField(String name);

    void setSize(int width, int height);

    void setResizable(boolean resizable);

    void release();
}
