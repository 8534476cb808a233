// Stand-in for the functional-test platform's assertion of the valid HTTP status codes
// (no part holds the platform).
package com.eviware.soapui.security.assertion;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.model.ModelItem;
import org.w3c.dom.Element;

public class ValidHttpStatusCodesAssertion extends WsdlMessageAssertion {
    public ValidHttpStatusCodesAssertion(Element element, ModelItem parent) {
        super(element, parent);
    }

    /** The codes, separated by commas. */
    public String getCodes() {
        return getSetting("codes");
    }

    public void setCodes(String codes) {
        setSetting("codes", codes);
    }
}
