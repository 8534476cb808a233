package com.eviware.soapui.ui.readydialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The data-source dialogs' helper: the parameters of a request, and the property expansions that
 * bind them to a data source's columns.
 */
public class RequestTestStepUtilTest {
    private static final String SOAP = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soapenv:Header/><soapenv:Body><getOrder><id>?</id><customer><name>?</name><RefCodes><code>?</code></RefCodes>"
            + "</customer><name>?</name></getOrder></soapenv:Body></soapenv:Envelope>";
    private final RequestTestStepUtil util = new RequestTestStepUtil();

    @Test
    public void theParametersOfARequestAreItsLeafFieldsOnceEachWithoutReferenceCodes() throws Exception {
        WsdlTestCase testCase = new WsdlProject().addNewTestSuite("Suite").addNewTestCase("Case");
        WsdlTestStep soap = testCase.addTestStep("request", "Soap");
        soap.setPropertyValue("Request", SOAP);
        WsdlTestStep rest = testCase.addTestStep("restrequest", "Rest");
        rest.setPropertyValue("city", "");
        rest.setPropertyValue("zip", "");

        assertEquals(Arrays.asList("id", "name"), util.getParamsFromRequestByRequestName(Arrays.asList(soap, rest), "Soap"));
        assertEquals(Arrays.asList("city", "zip"), util.getParamsFromRequest(rest));
        assertTrue(util.isRequestTestStep(rest));
        assertEquals(testCase, util.getTestCaseForRequest(testCase.getTestSuite(), "Other"));
    }

    @Test
    public void eachOpenFieldOfASoapRequestTakesTheColumnOfItsNameElseTheColumnAtItsPosition() throws Exception {
        WsdlTestCase testCase = new WsdlProject().addNewTestSuite("Suite").addNewTestCase("Case");
        WsdlDataSourceTestStep dataSource = (WsdlDataSourceTestStep) testCase.addTestStep("datasource", "Rows");
        dataSource.setPropertyValue("name", "");
        dataSource.setPropertyValue("orderId", "");
        WsdlTestStep soap = testCase.addTestStep("request", "Soap");
        soap.setPropertyValue("Request", "<getOrder><id>?</id><name>?</name></getOrder>");

        util.addPropertyExpansionsToRequest(Collections.emptyList(), dataSource, soap);

        String request = soap.getPropertyValue("Request");
        assertTrue(request, request.contains("<id>${Rows#name}</id>"));
        assertTrue(request, request.contains("<name>${Rows#name}</name>"));
    }

    @Test
    public void openAttributesTakeTheColumnsAfterTheElementsWhetherThoseMatchedByNameOrByPosition() throws Exception {
        WsdlTestCase testCase = new WsdlProject().addNewTestSuite("Suite").addNewTestCase("Case");
        WsdlDataSourceTestStep dataSource = (WsdlDataSourceTestStep) testCase.addTestStep("datasource", "Rows");
        for (String column : Arrays.asList("name", "orderId", "currency", "unit")) {
            dataSource.setPropertyValue(column, "");
        }
        WsdlTestStep soap = testCase.addTestStep("request", "Soap");
        soap.setPropertyValue("Request", "<getOrder><name>?</name><id>?</id><item currency=\"?\" size=\"?\"/></getOrder>");

        util.addPropertyExpansionsToRequest(Collections.emptyList(), dataSource, soap);

        String request = soap.getPropertyValue("Request");
        assertTrue(request, request.contains("<id>${Rows#orderId}</id>"));
        assertTrue(request, request.contains("<item currency=\"${Rows#currency}\" size=\"${Rows#unit}\""));
    }
}
