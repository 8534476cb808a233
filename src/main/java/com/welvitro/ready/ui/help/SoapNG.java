/*
 * Holds help-page addresses and two prompt texts for the functional testing UI as compile-time
 * string constants, with no methods or state. Starter pages are full http addresses, while the
 * other paths are slash-rooted, and the prompt title pairs with its message text.
 */
package com.welvitro.ready.ui.help;

/**
 * Contains URLs to the Help Resources for the SoapUI NG components
 */
public final class SoapNG {

	/**
	 * Private and never called here, so no instance can be made; final blocks subclassing.
	 */
	private SoapNG() {
		// prevent instantiation
	}

	/*
	 * Start page urls
	 */
	public static final String STARTER_PAGE_URL_SOAPUI_NG_BASE = "http://www.help-portal.example/Appindex/ready-starter-pages/base/soapui-ng-starter-page.html";
	public static final String STARTER_PAGE_URL_SOAPUI_NG_PRO = "http://www.help-portal.example/Appindex/ready-starter-pages/pro/soapui-ng-starter-page.html";
	public static final String STARTER_PAGE_URL_SOAPUI_NG_TRIAL = "http://www.help-portal.example/Appindex/ready-starter-pages/trial/soapui-ng-starter-page.html";

	/**
	 * Debug paths for the test case and for breakpoints differ only in their last segment.
	 */
	public static final String DEBUG_TESTCASE = "/features/debug/start";
	public static final String DEBUG_BREAKPOINT = "/features/debug/script";

	/**
	 * Title text for the prompt whose message is the next constant.
	 */
	public static final String PROMPT_ADD_DATASOURCE_PROPERTIES_TITLE = "Property Expansion Needed";
	/**
	 * The embedded line breaks split the message into two lines, and the two trailing newlines
	 * leave a blank line at its end.
	 */
	public static final String PROMPT_ADD_DATASOURCE_PROPERTIES = "To use the generated data in your request, you must add a property expansion to the request."
			+ "\nYou can do this by opening the request, right-clicking the property and selecting Get Data.\n\n";


	/**
	 * All six runner constants hold one path.
	 */
	public static final String RUNNER_FUNCTIONAL = "/features/automation/testrunner/gui";
	public static final String RUNNER_FUNCTIONAL_BASIC = "/features/automation/testrunner/gui";
	public static final String RUNNER_FUNCTIONAL_OVERRIDES = "/features/automation/testrunner/gui";
	public static final String RUNNER_FUNCTIONAL_REPORTS = "/features/automation/testrunner/gui";
	public static final String RUNNER_FUNCTIONAL_PROPERTIES = "/features/automation/testrunner/gui";
	public static final String RUNNER_FUNCTIONAL_CUSTOM = "/features/automation/testrunner/gui";

	/**
	 * Navigator paths form a grid of suite, case and step folders, each with delete, move and
	 * clone entries.
	 */
	public final static String NAVIGATOR_SUITE_DELETE = "/features/multiedit/suite/delete";
	public final static String NAVIGATOR_SUITE_MOVE = "/features/multiedit/suite/move";
	public final static String NAVIGATOR_SUITE_CLONE = "/features/multiedit/suite/clone";

	public final static String NAVIGATOR_CASE_DELETE = "/features/multiedit/case/delete";
	public final static String NAVIGATOR_CASE_MOVE = "/features/multiedit/case/move";
	public final static String NAVIGATOR_CASE_CLONE = "/features/multiedit/case/clone";

	public final static String NAVIGATOR_STEP_DELETE = "/features/multiedit/step/delete";
	public final static String NAVIGATOR_STEP_MOVE = "/features/multiedit/step/move";
	public final static String NAVIGATOR_STEP_CLONE = "/features/multiedit/step/clone";

	public final static String SOAP_REQUEST_CHANGE_OPERATION = "/structure/steps/request/soap/change";
}
