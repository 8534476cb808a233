package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Passes when the JSONPath expression of the response finds something, or not, as expected.
 */
public class JsonPathExistenceAssertionStruct extends AssertionStruct<WsdlMessageAssertion> {
    public String jsonPath;
    public String expectedContent;

    @JsonCreator
    public JsonPathExistenceAssertionStruct(@JsonProperty("name") String name, @JsonProperty("jsonPath") String jsonPath, @JsonProperty("expectedContent") String expectedContent) {
        super("JSONPath Existence Match", name);
        this.jsonPath = jsonPath;
        this.expectedContent = expectedContent;
    }

    @Override
    void configureAssertion(WsdlMessageAssertion assertion) {
        configure(assertion, "path", jsonPath, "content", expectedContent);
    }
}
