package com.welvitro.ready.recipe;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.recipe.teststeps.TestStepStruct;

/**
 * Adds the test step of one recipe step to a test case.
 */
public interface TestStepJsonParser {
    void createTestStep(WsdlTestCase testCase, TestStepStruct testStepElement, StringToObjectMap context) throws ParseException;
}
