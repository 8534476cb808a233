// Stand-in for the functional-test platform's path property held in memory (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.model.ModelItem;

public class SimplePathPropertySupport extends AbstractPathPropertySupport {
    private String value;

    public SimplePathPropertySupport(ModelItem modelItem) {
        super(modelItem);
    }

    public String getPropertyValue() {
        return value;
    }

    public void setPropertyValue(String value) {
        this.value = value;
    }
}
