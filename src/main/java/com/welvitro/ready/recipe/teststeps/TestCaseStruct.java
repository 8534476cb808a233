package com.welvitro.ready.recipe.teststeps;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.welvitro.ready.recipe.JsonRecipeParser;
import com.welvitro.ready.recipe.ParseException;

import java.io.IOException;

/**
 * A test recipe: the steps of one test case, run in order.
 */
@JsonDeserialize(using = TestCaseStruct.Deserializer.class)
public class TestCaseStruct {
    public TestStepStruct[] testSteps;
    public String clientCertFileName;
    public String clientCertPassword;

    /**
     * Jackson (the test server's request bodies) reads a recipe as JsonRecipeParser does.
     */
    public static class Deserializer extends JsonDeserializer<TestCaseStruct> {
        @Override
        public TestCaseStruct deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            try {
                return new JsonRecipeParser().parseToTestCaseStruct(parser.readValueAsTree().toString());
            } catch (ParseException e) {
                throw JsonMappingException.from(parser, e.getMessage(), e);
            }
        }
    }
}
