/*
 * Describes an assertion that a plugin supplies, checked by type name against the assertion
 * registry when built. It later hands its configuration map to a matching plugin assertion.
 */
package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.plugins.recipe.PluginProvidedAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class PluginAssertionStruct extends AssertionStruct {

	public Map<String, Object> configuration;

	@JsonCreator
	public PluginAssertionStruct(@JsonProperty("type") String type, @JsonProperty("configuration") Map<String, Object> configurationMap) {
		super(type);

		configuration = configurationMap;
		// The registry is queried by name; a null result means no such assertion type is
		// registered, and construction fails.
		if (TestAssertionRegistry.getInstance().getAssertionTypeForName(type) == null) {
			throw new IllegalArgumentException(String.format("Invalid assertion type: %s. Please make sure plugin is installed if it is plugin provided assertion.", type));
		}
	}

	@Override
	public void configureAssertion(WsdlMessageAssertion assertion) {
		// Applies only when the label equals the stored type and the assertion is plugin-provided;
		// otherwise nothing happens.
		if (assertion.getLabel().equals(type) && assertion instanceof PluginProvidedAssertion) {
			((PluginProvidedAssertion) assertion).configureAssertion(configuration);
		}

	}
}
