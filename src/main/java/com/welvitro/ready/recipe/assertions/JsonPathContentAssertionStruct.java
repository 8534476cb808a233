package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Passes when the JSONPath expression of the response gives the expected content.
 */
public class JsonPathContentAssertionStruct extends AssertionStruct<WsdlMessageAssertion> {
    public String jsonPath;
    public String expectedContent;
    public boolean allowWildcards;

    @JsonCreator
    public JsonPathContentAssertionStruct(@JsonProperty("name") String name, @JsonProperty("jsonPath") String jsonPath, @JsonProperty("expectedContent") String expectedContent, @JsonProperty("allowWildcards") boolean allowWildcards) {
        super("JSONPath Match", name);
        this.jsonPath = jsonPath;
        this.expectedContent = expectedContent;
        this.allowWildcards = allowWildcards;
    }

    @Override
    void configureAssertion(WsdlMessageAssertion assertion) {
        configure(assertion, "path", jsonPath, "content", expectedContent, "allowWildcards", allowWildcards);
    }
}
