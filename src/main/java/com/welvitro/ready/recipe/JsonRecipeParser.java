package com.welvitro.ready.recipe;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.AbstractHttpTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.welvitro.ready.recipe.assertions.AssertionStruct;
import com.welvitro.ready.recipe.parser.RecipeParser;
import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.DataSourceTestStepStruct;
import com.welvitro.ready.recipe.teststeps.DelayTestStepStruct;
import com.welvitro.ready.recipe.teststeps.GroovyScriptTestStepStruct;
import com.welvitro.ready.recipe.teststeps.HttpTestRequestStepStruct;
import com.welvitro.ready.recipe.teststeps.JdbcRequestTestStepStruct;
import com.welvitro.ready.recipe.teststeps.PluginTestStepStruct;
import com.welvitro.ready.recipe.teststeps.PropertiesTestStepStruct;
import com.welvitro.ready.recipe.teststeps.PropertyTransferTestStepStruct;
import com.welvitro.ready.recipe.teststeps.SoapMockResponseStepStruct;
import com.welvitro.ready.recipe.teststeps.SoapTestRequestStepStruct;
import com.welvitro.ready.recipe.teststeps.TestCaseStruct;
import com.welvitro.ready.recipe.teststeps.TestStepStruct;
import com.welvitro.ready.recipe.teststeps.TestStepStructAdapter;
import com.welvitro.ready.recipe.teststeps.datasource.DataGeneratorTypeStructAdapter;
import org.w3c.dom.Element;

import java.io.IOException;
import java.util.Map;

/**
 * Turns a JSON test recipe into a project of one test suite with one test case holding the
 * recipe's steps. Steps and data generators are read by their Gson adapters, assertions by
 * Jackson through AssertionTypeResolver.
 */
public class JsonRecipeParser implements RecipeParser {
    private static final String CURRENT_TEST_STEP_INDEX = "currentTestStepIndex";
    private static final ObjectMapper ASSERTION_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(TestStepStruct.class, new TestStepStructAdapter())
            .registerTypeAdapter(DataGeneratorTypeStruct.class, new DataGeneratorTypeStructAdapter())
            .registerTypeAdapter(AssertionStruct.class, (JsonDeserializer<AssertionStruct>) (json, type, context) -> {
                try {
                    return ASSERTION_MAPPER.readValue(json.toString(), AssertionStruct.class);
                } catch (IOException e) {
                    throw new JsonParseException(e.getMessage(), e);
                }
            })
            .create();

    @Override
    public WsdlProjectPro parse(String validJsonProject) throws ParseException {
        return parse(parseToTestCaseStruct(validJsonProject));
    }

    @Override
    public TestCaseStruct parseToTestCaseStruct(String validJsonTestCase) throws ParseException {
        TestCaseStruct testCase;
        try {
            testCase = GSON.fromJson(validJsonTestCase, TestCaseStruct.class);
        } catch (RuntimeException e) {
            throw new ParseException("Invalid recipe: " + e.getMessage(), e);
        }
        if (testCase == null) {
            throw new ParseException("Empty recipe", null);
        }
        return testCase;
    }

    @Override
    public WsdlProjectPro parse(TestCaseStruct root) throws ParseException {
        WsdlProjectPro project = new WsdlProjectPro();
        WsdlTestCase testCase = project.addNewTestSuite("TestSuite").addNewTestCase("TestCase");
        try {
            addTestSteps(testCase, root.testSteps, new StringToObjectMap());
        } catch (RuntimeException e) {
            project.release();
            throw new ParseException("Invalid recipe: " + e.getMessage(), e);
        }
        return project;
    }

    /**
     * Adds the steps in their order; the nested steps of a data source come right behind it.
     */
    public static void addTestSteps(WsdlTestCase testCase, TestStepStruct[] testSteps, StringToObjectMap context) throws ParseException {
        if (testSteps == null) {
            return;
        }
        for (TestStepStruct testStep : testSteps) {
            updateCurrentTestStepIndex(context, testCase.getTestStepCount());
            parserFor(testStep).createTestStep(testCase, testStep, context);
        }
    }

    /**
     * The index where the next step goes; null puts it at the end.
     */
    public static void updateCurrentTestStepIndex(StringToObjectMap context, Object index) {
        context.put(CURRENT_TEST_STEP_INDEX, index);
    }

    private static TestStepJsonParser parserFor(TestStepStruct testStep) {
        if (testStep instanceof DataSourceTestStepStruct) {
            return new DataSourceTestStepParser();
        }
        if (testStep instanceof PluginTestStepStruct) {
            return new PluginTestStepParser();
        }
        if (testStep instanceof HttpTestRequestStepStruct) {
            boolean soap = testStep instanceof SoapTestRequestStepStruct;
            return (testCase, struct, context) -> addRequest(testCase, (HttpTestRequestStepStruct) struct,
                    soap ? "request" : "restrequest", soap ? "SOAP Request" : "REST Request", context);
        }
        return JsonRecipeParser::addStep;
    }

    private static void addRequest(WsdlTestCase testCase, HttpTestRequestStepStruct struct, String type, String defaultName,
                                   StringToObjectMap context) {
        AbstractHttpTestRequestStep step = (AbstractHttpTestRequestStep) insert(testCase, type, struct.name, defaultName, context);
        AbstractHttpTestRequestStep.TestStepRequest request = step.getTestRequest();
        if (struct.URI != null) {
            request.setEndpoint(struct.URI);
        }
        if (struct.method != null) {
            request.setMethod(struct.method);
        }
        if (struct.requestBody != null) {
            request.setRequestContent(struct.requestBody);
        }
        if (struct.mediaType != null) {
            config(step).setAttribute("mediaType", struct.mediaType);
        }
        if (struct.headers != null) {
            for (Map.Entry<String, String> header : struct.headers.entrySet()) {
                Element element = child(step, "header", null);
                element.setAttribute("name", header.getKey());
                element.setAttribute("value", header.getValue());
            }
        }
        if (struct.assertions != null) {
            for (AssertionStruct<?> assertion : struct.assertions) {
                assertion.addTo(step);
            }
        }
    }

    private static void addStep(WsdlTestCase testCase, TestStepStruct struct, StringToObjectMap context) {
        if (struct instanceof GroovyScriptTestStepStruct) {
            WsdlGroovyScriptTestStep step = (WsdlGroovyScriptTestStep) insert(testCase, "groovy", struct.name, "Groovy Script", context);
            step.setScript(((GroovyScriptTestStepStruct) struct).script);
        } else if (struct instanceof DelayTestStepStruct) {
            child(insert(testCase, "delay", struct.name, "Delay", context), "delay",
                    String.valueOf(((DelayTestStepStruct) struct).delay));
        } else if (struct instanceof PropertiesTestStepStruct) {
            WsdlTestStep step = insert(testCase, "properties", struct.name, "Properties", context);
            Map<String, String> properties = ((PropertiesTestStepStruct) struct).properties;
            if (properties != null) {
                for (Map.Entry<String, String> property : properties.entrySet()) {
                    step.addProperty(property.getKey());
                    step.setPropertyValue(property.getKey(), property.getValue());
                }
            }
        } else if (struct instanceof PropertyTransferTestStepStruct) {
            WsdlTestStep step = insert(testCase, "transfer", struct.name, "Property Transfer", context);
            PropertyTransferTestStepStruct.TransferStruct[] transfers = ((PropertyTransferTestStepStruct) struct).transfers;
            if (transfers != null) {
                for (PropertyTransferTestStepStruct.TransferStruct transfer : transfers) {
                    Element element = child(step, "transfer", null);
                    element.setAttribute("sourceStep", transfer.sourceName);
                    element.setAttribute("sourceProperty", transfer.sourceProperty);
                    element.setAttribute("targetStep", transfer.targetName);
                    element.setAttribute("targetProperty", transfer.targetProperty);
                }
            }
        } else if (struct instanceof JdbcRequestTestStepStruct) {
            JdbcRequestTestStepStruct jdbc = (JdbcRequestTestStepStruct) struct;
            WsdlTestStep step = insert(testCase, "jdbc", struct.name, "JDBC Request", context);
            config(step).setAttribute("connectionString", jdbc.connectionString);
            child(step, "query", jdbc.sqlQuery);
        } else if (struct instanceof SoapMockResponseStepStruct) {
            SoapMockResponseStepStruct mock = (SoapMockResponseStepStruct) struct;
            WsdlTestStep step = insert(testCase, "mockresponse", struct.name, "SOAP Mock Response", context);
            config(step).setAttribute("port", String.valueOf(mock.port));
            if (mock.path != null) {
                config(step).setAttribute("path", mock.path);
            }
            child(step, "response", mock.responseBody);
        } else {
            throw new IllegalArgumentException("Unsupported test step type: " + struct.type);
        }
    }

    /**
     * Inserts the step at the context's current index, named as the recipe names it or else
     * with a name of the default that no step of the test case has.
     */
    private static WsdlTestStep insert(WsdlTestCase testCase, String type, String name, String defaultName, StringToObjectMap context) {
        Object index = context.get(CURRENT_TEST_STEP_INDEX);
        String stepName = name == null || name.trim().isEmpty() ? ModelItemNamer.createName(defaultName, testCase.getTestStepList()) : name;
        return testCase.insertTestStep(type, stepName, index == null ? -1 : (Integer) index);
    }

    private static Element config(WsdlTestStep step) {
        return step.getConfig().getConfigElement();
    }

    private static Element child(WsdlTestStep step, String name, String text) {
        Element element = (Element) config(step).appendChild(config(step).getOwnerDocument().createElement(name));
        if (text != null) {
            element.setTextContent(text);
        }
        return element;
    }
}
