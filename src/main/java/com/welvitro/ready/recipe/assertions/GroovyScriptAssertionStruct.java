package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Passes when the Groovy script runs without failing.
 */
public class GroovyScriptAssertionStruct extends AssertionStruct<WsdlMessageAssertion> {
    public String script;

    @JsonCreator
    public GroovyScriptAssertionStruct(@JsonProperty("name") String name, @JsonProperty("script") String script) {
        super("Script Assertion", name);
        this.script = script;
    }

    @Override
    void configureAssertion(WsdlMessageAssertion assertion) {
        configure(assertion, "scriptText", script);
    }
}
