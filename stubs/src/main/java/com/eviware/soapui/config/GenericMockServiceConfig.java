// Stand-in for the functional-test platform's virtual service config (DOM wrapper; no part holds the platform).
package com.eviware.soapui.config;

import org.w3c.dom.Element;

public class GenericMockServiceConfig extends ModelItemConfig {
    public GenericMockServiceConfig(Element element) {
        super(element);
    }
}
