/*
 * Kinds of test run, each tied to the icon path given in its constant.
 */
package com.welvitro.ready.db.model;

import com.google.common.base.CaseFormat;

/**
 * Defines test run type.
 */

public enum TestRunType {

	PROJECT("/project.png"),
	
	TEST_SUITE("/test_suite.png"),
	
	TEST_CASE("/test_case.png"),
	
	SECURITY_TEST("/security_test.png"),
    
	LOAD_TEST("/load_test.png");

    private String iconPath;

    TestRunType( String iconPath ) {
        this.iconPath = iconPath;
    }

    @Override
    public String toString()
	{
		// Turns the constant name into camel case, e.g. TEST_SUITE becomes "TestSuite" and PROJECT
		// becomes "Project".
		return CaseFormat.UPPER_UNDERSCORE.to( CaseFormat.UPPER_CAMEL, name());
	}
	
	public String getIconPath() {
		return iconPath;
	}
}
