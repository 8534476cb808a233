package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Passes when the JSONPath expression of the response finds the expected number of items.
 */
public class JsonPathCountAssertionStruct extends AssertionStruct<WsdlMessageAssertion> {
    public String jsonPath;
    public int expectedCount;
    public boolean allowWildcards;

    @JsonCreator
    public JsonPathCountAssertionStruct(@JsonProperty("name") String name, @JsonProperty("jsonPath") String jsonPath, @JsonProperty("expectedCount") int expectedCount, @JsonProperty("allowWildcards") boolean allowWildcards) {
        super("JSONPath Count", name);
        this.jsonPath = jsonPath;
        this.expectedCount = expectedCount;
        this.allowWildcards = allowWildcards;
    }

    @Override
    void configureAssertion(WsdlMessageAssertion assertion) {
        configure(assertion, "path", jsonPath, "content", expectedCount, "allowWildcards", allowWildcards);
    }
}
