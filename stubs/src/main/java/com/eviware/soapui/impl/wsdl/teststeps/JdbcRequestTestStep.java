// Stand-in for the functional-test platform's JDBC request step: runs its SQL on its connection
// (driver on the class path) and keeps the rows as its response (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import org.w3c.dom.NodeList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class JdbcRequestTestStep extends WsdlTestStep {
    private String response;

    public JdbcRequestTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/jdbc_request.png");
    }

    public String getConnectionString() {
        return getConfig().getConfigElement().getAttribute("connectionString");
    }

    public String getQuery() {
        NodeList nodes = getConfig().getConfigElement().getElementsByTagName("query");
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    @Override
    public String getPropertyValue(String name) {
        return "ResponseAsXml".equals(name) ? response : super.getPropertyValue(name);
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        result.startTimer();
        try (Connection connection = DriverManager.getConnection(testRunContext.expand(getConnectionString()));
             Statement statement = connection.createStatement()) {
            StringBuilder xml = new StringBuilder("<Results>");
            if (statement.execute(testRunContext.expand(getQuery()))) {
                try (ResultSet rows = statement.getResultSet()) {
                    int columns = rows.getMetaData().getColumnCount();
                    while (rows.next()) {
                        xml.append("<Row>");
                        for (int i = 1; i <= columns; i++) {
                            String column = rows.getMetaData().getColumnLabel(i).toUpperCase();
                            xml.append('<').append(column).append('>')
                                    .append(com.eviware.soapui.support.xml.XmlUtils.entitize(rows.getString(i)))
                                    .append("</").append(column).append('>');
                        }
                        xml.append("</Row>");
                    }
                }
            }
            response = xml.append("</Results>").toString();
            result.setStatus(TestStepResult.TestStepStatus.OK);
        } catch (Exception e) {
            result.setError(e);
        }
        result.stopTimer();
        return result;
    }
}
