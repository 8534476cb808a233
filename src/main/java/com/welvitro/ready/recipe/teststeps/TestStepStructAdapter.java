/*
 * Gson deserializer that picks a concrete test step struct from the JSON object's type string and
 * lets the context read the object into that class. Nine step types are named in the switch; any
 * other string, including a misspelled built-in one, becomes a PluginTestStepStruct.
 */
package com.welvitro.ready.recipe.teststeps;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TestStepStructAdapter implements JsonDeserializer<TestStepStruct> {
    @Override
    public TestStepStruct deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Input must be a JSON object with a type member; getAsJsonObject throws
        // IllegalStateException otherwise, and a missing type makes get return null so the next
        // call throws NullPointerException.
        final JsonObject testStepObject = jsonElement.getAsJsonObject();
        final String assertionType = testStepObject.get("type").getAsString();
        // Matching is exact and case-sensitive, so "Groovy" selects GroovyScriptTestStepStruct but
        // "groovy" goes to the plugin struct.
        switch (assertionType) {
            case "REST Request":
                return context.deserialize(testStepObject, RestTestRequestStepStruct.class);
            case "DataSource":
                return context.deserialize(testStepObject, DataSourceTestStepStruct.class);
            case "Property Transfer":
                return context.deserialize(testStepObject, PropertyTransferTestStepStruct.class);
            case "Groovy":
                return context.deserialize(testStepObject, GroovyScriptTestStepStruct.class);
            case "Delay":
                return context.deserialize(testStepObject, DelayTestStepStruct.class);
            case "Properties":
                return context.deserialize(testStepObject, PropertiesTestStepStruct.class);
            case "SOAPMockResponse":
                return context.deserialize(testStepObject, SoapMockResponseStepStruct.class);
            case "JDBC Request":
                return context.deserialize(testStepObject, JdbcRequestTestStepStruct.class);
            case "SOAP Request":
                return context.deserialize(testStepObject, SoapTestRequestStepStruct.class);
        }
        // Any other type is assumed to be provided by a plugin
        return context.deserialize(testStepObject, PluginTestStepStruct.class);
    }
}
