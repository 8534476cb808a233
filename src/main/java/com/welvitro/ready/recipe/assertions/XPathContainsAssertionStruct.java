package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Passes when the XPath expression of the response gives the expected content.
 */
public class XPathContainsAssertionStruct extends AssertionStruct<WsdlMessageAssertion> {
    public String xpath;
    public String expectedContent;
    public boolean allowWildcards;
    public boolean ignoreNamespaces;
    public boolean ignoreComments;

    @JsonCreator
    public XPathContainsAssertionStruct(@JsonProperty("name") String name, @JsonProperty("xpath") String xpath, @JsonProperty("expectedContent") String expectedContent, @JsonProperty("allowWildcards") boolean allowWildcards, @JsonProperty("ignoreNamespaces") boolean ignoreNamespaces, @JsonProperty("ignoreComments") boolean ignoreComments) {
        super("XPath Match", name);
        this.xpath = xpath;
        this.expectedContent = expectedContent;
        this.allowWildcards = allowWildcards;
        this.ignoreNamespaces = ignoreNamespaces;
        this.ignoreComments = ignoreComments;
    }

    @Override
    void configureAssertion(WsdlMessageAssertion assertion) {
        configure(assertion, "path", xpath, "content", expectedContent, "allowWildcards", allowWildcards, "ignoreNamspaceDifferences", ignoreNamespaces, "ignoreComments", ignoreComments);
    }
}
