/*
 * Turns a JSON assertion description into the matching AssertionStruct subclass for Gson, choosing
 * the subclass from the object's "type" string. Each known label reads its own fields: required
 * ones directly, optional flags through readBoolean, and status-code lists through readIntArray.
 * Any label not matched is handed back to the Gson context as a PluginAssertionStruct.
 */
package com.welvitro.ready.recipe.assertions;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AssertionStructAdapter implements JsonDeserializer<AssertionStruct> {

	@Override
	public AssertionStruct deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// The element must be a JSON object, or getAsJsonObject throws; a missing "type" key makes
		// get return null, so the next line throws a NullPointerException.
		JsonObject jsonObject = json.getAsJsonObject();
		String type = jsonObject.get("type").getAsString();

		// Labels match exactly and case-sensitively, so "contains" is not "Contains" and ends up
		// in the default branch.
		switch (type) {
			case "SOAP Fault":
				return new SoapFaultAssertionStruct();
			case "Not SOAP Fault":
				return new NotSoapFaultAssertionStruct();
			case "Contains":
				// The token is required and fails the same way as "type" if absent, while
				// ignoreCase and useRegexp default to false when omitted.
				return new SimpleContainsAssertionStruct(jsonObject.get("token").getAsString(),
						readBoolean(jsonObject, "ignoreCase"), readBoolean(jsonObject, "useRegexp"));
			case "Not Contains":
				return new SimpleNotContainsAssertionStruct(jsonObject.get("token").getAsString(),
						readBoolean(jsonObject, "ignoreCase"), readBoolean(jsonObject, "useRegexp"));
			case "XPath Match":
				return new XPathContainsAssertionStruct(jsonObject.get("xpath").getAsString(),
						jsonObject.get("expectedContent").getAsString(), readBoolean(jsonObject, "allowWildcards"),
						readBoolean(jsonObject, "ignoreNamespaces"),
						readBoolean(jsonObject, "ignoreComments"));
			case "XQuery Match":
				return new XQueryContainsAssertionStruct(jsonObject.get("xquery").getAsString(),
						jsonObject.get("expectedContent").getAsString(), readBoolean(jsonObject, "allowWildcards"));
			case "Response SLA":
				return new ResponseSLAAssertionStruct(jsonObject.get("maxResponseTime").getAsInt());
			case "JsonPath Count":
				return new JsonPathCountAssertionStruct(jsonObject.get("jsonPath").getAsString(),
						jsonObject.get("expectedCount").getAsInt(), readBoolean(jsonObject, "allowWildcards"));
			case "JsonPath Match":
				return new JsonPathContentAssertionStruct(jsonObject.get("jsonPath").getAsString(),
						jsonObject.get("expectedContent").getAsString(), readBoolean(jsonObject, "allowWildcards"));
			case "Valid HTTP Status Codes":
				// For {"validStatusCodes": [200, 201]} this yields int[]{200, 201}; an empty array
				// yields an empty int[].
				int[] validStatusCodes = readIntArray(jsonObject.get("validStatusCodes").getAsJsonArray());
				return new ValidHttpStatusCodesAssertionStruct(validStatusCodes);
			case "Invalid HTTP Status Codes":
				int[] invalidStatusCodes = readIntArray(jsonObject.get("invalidStatusCodes").getAsJsonArray());
				return new InvalidHttpStatusCodesAssertionStruct(invalidStatusCodes);
			case "Schema Compliance":
				return new SchemaComplianceAssertionStruct();
			case "Script Assertion":
				return new GroovyScriptAssertionStruct(jsonObject.get("script").getAsString());
			case "JDBC Status":
				return new JdbcStatusAssertionStruct();
			case "JDBC Timeout":
				return new JdbcTimeoutAssertionStruct(jsonObject.get("timeout").getAsString());
			default:
				// Unknown types are treated as plugin provided assertions
				return context.deserialize(jsonObject, PluginAssertionStruct.class);
		}
	}

	/**
	 * Copies the elements in order into a new int array; an element Gson cannot read as an int
	 * makes the whole call throw.
	 */
	private int[] readIntArray(JsonArray validStatusCodes) {
		int[] result = new int[validStatusCodes.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = validStatusCodes.get(i).getAsInt();
		}

		return result;
	}

	/**
	 * An absent key gives false; a present value goes through getAsBoolean, so a JSON string
	 * "true" also counts as true.
	 */
	private boolean readBoolean(JsonObject jsonObject, String property) {
		JsonElement element = jsonObject.get(property);
		return element != null && element.getAsBoolean();
	}
}
