// Stand-in for the functional-test platform's step that holds a data source (no part holds the
// platform): the data-source step.
package com.eviware.soapui.impl.wsdl.teststeps.datasource;

import com.eviware.soapui.model.testsuite.TestCase;

import java.util.List;

public interface DataSourceContainer {
    TestCase getTestCase();

    /** Adds a property (a column of the data source) for each name. */
    void addProperties(List<String> names);
}
