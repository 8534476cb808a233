// Stand-in for the functional-test platform's factory of a load strategy type (no part holds the platform).
package com.eviware.soapui.impl.wsdl.loadtest.strategy;

import com.eviware.soapui.impl.wsdl.loadtest.WsdlLoadTest;

import org.apache.xmlbeans.XmlObject;

public interface LoadStrategyFactory {
    String getType();

    LoadStrategy build(XmlObject config, WsdlLoadTest loadTest);

    LoadStrategy create(WsdlLoadTest loadTest);
}
