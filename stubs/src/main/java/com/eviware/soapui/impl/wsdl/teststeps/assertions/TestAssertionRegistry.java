// Stand-in for the functional-test platform's registry of assertion types (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TestAssertionRegistry {
    public enum AssertableType {
        REQUEST, RESPONSE, BOTH
    }

    private static final TestAssertionRegistry instance = new TestAssertionRegistry();
    private final Set<String> types = ConcurrentHashMap.newKeySet();

    private TestAssertionRegistry() {
        types.add(WsdlMessageAssertion.VALID_STATUS_CODES);
        types.add(WsdlMessageAssertion.INVALID_STATUS_CODES);
        types.add(WsdlMessageAssertion.RESPONSE_SLA);
    }

    public static TestAssertionRegistry getInstance() {
        return instance;
    }

    public void addAssertionType(String type) {
        types.add(type);
    }

    /** The type when it is registered, else null. */
    public String getAssertionTypeForName(String name) {
        return types.contains(name) ? name : null;
    }
}
