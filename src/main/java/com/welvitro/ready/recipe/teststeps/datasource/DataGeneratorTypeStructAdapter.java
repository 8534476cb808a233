/*
 * Turns a JSON object into the concrete DataGeneratorTypeStruct subclass named by its "type"
 * string, so that Gson can fill in the fields that belong to that generator kind. The string picks
 * the class, and then the whole object, "type" member included, goes back to Gson's context to be
 * read as that class.
 */
package com.welvitro.ready.recipe.teststeps.datasource;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.welvitro.ready.recipe.teststeps.BooleanDataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;

import java.lang.reflect.Type;

/**
 * The adapter keeps no state between calls, so one instance can serve every call.
 */
public class DataGeneratorTypeStructAdapter implements JsonDeserializer<DataGeneratorTypeStruct> {
    @Override
    public DataGeneratorTypeStruct deserialize(
            JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {

        // If the input is not an object, getAsJsonObject throws IllegalStateException; if the
        // "type" member is missing, get returns null and getAsString then throws
        // NullPointerException.
        JsonObject testStepObject = jsonElement.getAsJsonObject();
        String dataGeneratorType = testStepObject.get("type").getAsString();
        // Matching uses String.equals, so a label must match exactly, spacing and case included;
        // for example, "e-mail" falls through to default.
        switch (dataGeneratorType) {
            // These six labels are all read into the same BasicDataGeneratorTypeStruct class.
            case "City":
            case "Country":
            case "E-Mail":
            case "Social Security Number":
            case "Street Address":
            case "Guid":
                return context.deserialize(testStepObject, BasicDataGeneratorTypeStruct.class);
            case "Boolean":
                return context.deserialize(testStepObject, BooleanDataGeneratorTypeStruct.class);
            case "Computer Address":
                return context.deserialize(testStepObject, ComputerAddressDataGeneratorTypeStruct.class);
            case "Name":
                return context.deserialize(testStepObject, NameDataGeneratorTypeStruct.class);
            case "Custom String":
                return context.deserialize(testStepObject, CustomStringDataGeneratorTypeStruct.class);
            case "String":
                return context.deserialize(testStepObject, StringDataGeneratorTypeStruct.class);
            case "Phone Number":
                return context.deserialize(testStepObject, PhoneNumberDataGeneratorTypeStruct.class);
            case "State":
                return context.deserialize(testStepObject, StateDataGeneratorTypeStruct.class);
            case "United Kingdom Postcode":
                return context.deserialize(testStepObject, UKPostCodeDataGeneratorTypeStruct.class);
            case "United States ZIP Code":
                return context.deserialize(testStepObject, USZipCodeDataGeneratorTypeStruct.class);
            case "Integer":
                return context.deserialize(testStepObject, IntegerDataGeneratorTypeStruct.class);
            case "Real":
                return context.deserialize(testStepObject, RealNumberDataGeneratorTypeStruct.class);
            case "Value from Set":
                return context.deserialize(testStepObject, ValuesFromSetDataGeneratorTypeStruct.class);
            case "Date and Time":
                return context.deserialize(testStepObject, DateAndTimeDataGeneratorTypeStruct.class);
            // An unknown label raises IllegalArgumentException, not JsonParseException, so a
            // caller that catches only Gson's parse exception will not catch it.
            default:
                throw new IllegalArgumentException("Invalid data generator type: " + dataGeneratorType);
        }
    }
}
