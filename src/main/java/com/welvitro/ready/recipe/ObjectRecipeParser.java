/*
 * Declares the parser contract: recipe JSON text or an already parsed TestCaseStruct becomes a
 * WsdlProjectPro, and test-case JSON alone parses to a TestCaseStruct.
 */
package com.welvitro.ready.recipe;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.welvitro.ready.recipe.teststeps.TestCaseStruct;

/**
 * JSON parser interface.
 */
public interface ObjectRecipeParser {

    WsdlProjectPro parse(String validJsonProject) throws ParseException;

    TestCaseStruct parseToTestCaseStruct(String validJsonTestCase) throws ParseException;

    WsdlProjectPro parse(TestCaseStruct root) throws ParseException;
}
