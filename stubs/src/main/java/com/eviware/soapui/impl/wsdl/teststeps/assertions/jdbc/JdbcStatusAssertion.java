// Stand-in for the functional-test platform's assertion that a JDBC statement ran (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.assertions.jdbc;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.model.ModelItem;
import org.w3c.dom.Element;

public class JdbcStatusAssertion extends WsdlMessageAssertion {
    public static final String TYPE = "JDBC Status";

    public JdbcStatusAssertion(Element element, ModelItem parent) {
        super(element, parent);
    }
}
