package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Passes when the XQuery expression of the response gives the expected content.
 */
public class XQueryContainsAssertionStruct extends AssertionStruct<WsdlMessageAssertion> {
    public String xquery;
    public String expectedContent;
    public boolean allowWildcards;

    @JsonCreator
    public XQueryContainsAssertionStruct(@JsonProperty("name") String name, @JsonProperty("xquery") String xquery, @JsonProperty("expectedContent") String expectedContent, @JsonProperty("allowWildcards") boolean allowWildcards) {
        super("XQuery Match", name);
        this.xquery = xquery;
        this.expectedContent = expectedContent;
        this.allowWildcards = allowWildcards;
    }

    @Override
    void configureAssertion(WsdlMessageAssertion assertion) {
        configure(assertion, "path", xquery, "content", expectedContent, "allowWildcards", allowWildcards);
    }
}
