/*
 * Holds help-page addresses and short help texts for the security testing part of the UI, as
 * compile-time string constants with no methods and no state beyond them. Three full http
 * addresses point to starter pages; every other path begins with a slash and carries no host. Most
 * security scans get a matching group of constants. Several differently named constants hold the
 * same path, so each caller keeps its own key while sharing one page.
 */
package com.welvitro.ready.ui.help;

/**
 * Final, with a private constructor, so the class serves only as a holder for constants and cannot
 * be subclassed.
 */
public final class Secure {

	/**
	 * Private, so no other class can call it, and nothing in this class calls it either.
	 */
	private Secure() {
		// prevent instantiation
	}
	
	/*
	 * Start page urls
	 */
	public static final String STARTER_PAGE_URL_SECURE_BASE = "http://www.help-portal.example/Appindex/ready-starter-pages/base/secure-starter-page.html";
	/**
	 * The three starter page addresses differ only in the edition folder segment (base, pro,
	 * trial) and share the same file name, so another edition would need its own constant with a
	 * new folder.
	 */
	public static final String STARTER_PAGE_URL_SECURE_PRO = "http://www.help-portal.example/Appindex/ready-starter-pages/pro/secure-starter-page.html";
	public static final String STARTER_PAGE_URL_SECURE_TRIAL = "http://www.help-portal.example/Appindex/ready-starter-pages/trial/secure-starter-page.html";

	/**
	 * Being static final Strings set from literals, these are compile-time constants that the
	 * compiler copies into each class that reads them, so a changed path only reaches those
	 * callers once they are recompiled.
	 */
	public static final String SECURITY_TEST_INTRO = "/secure/intro/start";
	/**
	 * Holds the same path as SECURITY_TEST_INTRO, but as a separate literal, so editing one leaves
	 * the other pointing at the old page.
	 */
	public static final String SECURITY_TEST_EDITOR = "/secure/intro/start";
	public static final String SECURITY_TEST_CREATE_NEW = "/secure/getting_started/start";
	public static final String SECURITY_TEST_CLONE = "/secure/tests/working/clone";
	/**
	 * DESCRIPTION, PROPERTIES, LOG_TRANSACTION, LOG_RUN, OPTIONS and PARAMETERS all hold the same
	 * tests options path; each must be edited on its own to move it.
	 */
	public static final String SECURITY_TEST_DESCRIPTION = "/secure/tests/intro/options";
	public static final String SECURITY_TEST_PROPERTIES = "/secure/tests/intro/options";
	/**
	 * Shares its path with SECURITY_TEST_ADD_TO_STEPS below.
	 */
	public static final String SECURITY_TEST_SETUP_DETAILS = "/secure/tests/intro/start";
	/**
	 * The three create-from paths differ only in their last segment: url, case and single, the
	 * last one used by the request variant.
	 */
	public static final String SECURITY_TEST_CREATE_FROM_URL = "/secure/tests/working/creating/test/url";
	public static final String SECURITY_TEST_CREATE_FROM_TEST_CASE = "/secure/tests/working/creating/test/case";
	public static final String SECURITY_TEST_CREATE_FROM_REQUEST = "/secure/tests/working/creating/test/single";
	public static final String SECURITY_TEST_LOG_TRANSACTION = "/secure/tests/intro/options";
	public static final String SECURITY_TEST_LOG_RUN = "/secure/tests/intro/options";
	public static final String SECURITY_SCANS_STEP_PARAMETERS = "/secure/scans/params/start";
	/**
	 * The plain and PRO clone constants hold an identical path.
	 */
	public static final String SECURITY_SCANS_CLONE = "/secure/scans/working/clone";
	public static final String SECURITY_SCANS_CLONE_PRO = "/secure/scans/working/clone";
	public static final String SECURITY_TEST_WIZARD = "/secure/getting_started/createproject";
	public static final String SECURITY_TEST_OPTIONS = "/secure/tests/intro/options";
	public static final String SECURITY_TEST_PARAMETERS = "/secure/tests/intro/options";
	public static final String SECURITY_TEST_ADD_TO_STEPS = "/secure/tests/intro/start";

	public final static String SECURITY_SCANS_OVERVIEW = "/secure/scans/intro/start";

	/**
	 * Each scan group below follows the same order: a start path, a DESCRIPTION sentence shown as
	 * text rather than used as a path, then ALERT and CONFIG paths in the same folder as the start
	 * path.
	 */
	public final static String SECURITY_SCAN_BOUNDARY = "/secure/scans/boundary/start";
	/**
	 * Joining two literals with + is itself a constant expression, so the split sentence is still
	 * one compile-time constant; the break must keep its space, as in "defined " + "ranges.".
	 */
	public final static String SECURITY_SCAN_BOUNDARY_DESCRIPTION = "Tries to exploit bad handling of values that are outside of defined "
			+ "ranges.";
	public final static String SECURITY_SCAN_BOUNDARY_ALERT = "/secure/scans/boundary/alert";
	public final static String SECURITY_SCAN_BOUNDARY_CONFIG = "/secure/scans/boundary/config";

	public final static String SECURITY_SCAN_CROSS_SITE_SCRIPTING = "/secure/scans/xss/start";
	public final static String SECURITY_SCAN_CROSS_SITE_SCRIPTING_DESCRIPTION = "Tries to find cross-site "
			+ "scripting vulnerabilities.";
	public final static String SECURITY_SCAN_CROSS_SITE_SCRIPTING_ALERT = "/secure/scans/xss/alert";
	public final static String SECURITY_SCAN_CROSS_SITE_SCRIPTING_CONFIG = "/secure/scans/xss/config";

	public final static String SECURITY_SCAN_FUZZING = "/secure/scans/fuzzing/start";
	public final static String SECURITY_SCAN_FUZZING_DESCRIPTION = "Generates totally random input for the specified "
			+ "request parameters for a specified number of requests.";
	public final static String SECURITY_SCAN_FUZZING_ALERT = "/secure/scans/fuzzing/alert";
	public final static String SECURITY_SCAN_FUZZING_CONFIG = "/secure/scans/fuzzing/config";

	/**
	 * Holds the same path as SECURE_SCANS_CUSTOM_SCRIPT at the end of the class, as two separate
	 * literals.
	 */
	public final static String SECURITY_SCAN_GROOVY = "/secure/scans/groovy/start";
	public final static String SECURITY_SCAN_GROOVY_DESCRIPTION = "Allows you to use a script for generating custom "
			+ "parameter fuzzing values.";
	public final static String SECURITY_SCAN_GROOVY_ALERT = "/secure/scans/groovy/alert";
	public final static String SECURITY_SCAN_GROOVY_CONFIG = "/secure/scans/groovy/config";

	public final static String SECURITY_SCAN_HTTP_METHOD_FUZZING = "/secure/scans/fuzzing_http/start";
	public final static String SECURITY_SCAN_HTTP_METHOD_FUZZING_DESCRIPTION = "Tries other HTTP methods "
			+ "than those defined in definition.";
	public final static String SECURITY_SCAN_HTTP_METHOD_FUZZING_ALERT = "/secure/scans/fuzzing_http/alert";
	public final static String SECURITY_SCAN_HTTP_METHOD_FUZZING_CONFIG = "/secure/scans/fuzzing_http/config";

	public final static String SECURITY_SCAN_INVALID_TYPES = "/secure/scans/invalid/start";
	public final static String SECURITY_SCAN_INVALID_TYPES_DESCRIPTION = "Tries to exploit handling of invalid input "
			+ "data.";
	public final static String SECURITY_SCAN_INVALID_TYPES_ALERT = "/secure/scans/invalid/alert";
	public final static String SECURITY_SCAN_INVALID_TYPES_CONFIG = "/secure/scans/invalid/config";

	/**
	 * The JSON variants in this and the next two groups use folders with a _json suffix beside the
	 * plain invalid, boundary and fuzzing folders.
	 */
	public final static String SECURITY_SCAN_INVALID_JSON_TYPES = "/secure/scans/invalid_json/start";
	public final static String SECURITY_SCAN_INVALID_JSON_TYPES_DESCRIPTION = "Replaces data types inside a JSON request body.";
	public final static String SECURITY_SCAN_INVALID_JSON_TYPES_ALERT = "/secure/scans/invalid_json/alert";
	public final static String SECURITY_SCAN_INVALID_JSON_TYPES_CONFIG = "/secure/scans/invalid_json/config";

	public final static String SECURITY_SCAN_BOUNDARY_JSON = "/secure/scans/boundary_json/start";
	public final static String SECURITY_SCAN_BOUNDARY_JSON_DESCRIPTION = "Generates boundary testing data inside a JSON request body.";
	public final static String SECURITY_SCAN_BOUNDARY_JSON_ALERT = "/secure/scans/boundary_json/alert";
	public final static String SECURITY_SCAN_BOUNDARY_JSON_CONFIG = "/secure/scans/boundary_json/config";

	public final static String SECURITY_SCAN_FUZZING_JSON = "/secure/scans/fuzzing_json/start";
	public final static String SECURITY_SCAN_FUZZING_JSON_DESCRIPTION = "Generates random input and inserts into "
			+ "POSTed JSON for a specified number of requests.";
	public final static String SECURITY_SCAN_FUZZING_JSON_ALERT = "/secure/scans/fuzzing_json/alert";
	public final static String SECURITY_SCAN_FUZZING_JSON_CONFIG = "/secure/scans/fuzzing_json/config";

	public final static String SECURITY_SCAN_MALFORMED_XML = "/secure/scans/malformed/start";
	public final static String SECURITY_SCAN_MALFORMED_XML_DESCRIPTION = "Tries to exploit bad handling of invalid "
			+ "XML on your server or in your service.";
	public final static String SECURITY_SCAN_MALFORMED_XML_ALERT = "/secure/scans/malformed/alert";
	public final static String SECURITY_SCAN_MALFORMED_XML_CONFIG = "/secure/scans/malformed/config";

	public final static String SECURITY_SCAN_MALICIOUS_ATTACHMENT = "/secure/scans/malicious/start";
	/**
	 * MUTATE and REPLACE both hold the CONFIG path of this group, so all three lead to the same
	 * page.
	 */
	public final static String SECURITY_SCAN_MALICIOUS_ATTACHMENT_MUTATE = "/secure/scans/malicious/config";
	public final static String SECURITY_SCAN_MALICIOUS_ATTACHMENT_REPLACE = "/secure/scans/malicious/config";
	public final static String SECURITY_SCAN_MALICIOUS_ATTACHMENT_DESCRIPTION = "Tries to exploit bad handling of "
			+ "attached files.";
	public final static String SECURITY_SCAN_MALICIOUS_ATTACHMENT_ALERT = "/secure/scans/malicious/alert";
	public final static String SECURITY_SCAN_MALICIOUS_ATTACHMENT_CONFIG = "/secure/scans/malicious/config";

	public final static String SECURITY_SCAN_SENSITIVE_FILES = "/secure/scans/files/start";
	public final static String SECURITY_SCAN_SENSITIVE_FILES_DESCRIPTION = "Tries to find files that may contain "
			+ "sensitive information.";
	public final static String SECURITY_SCAN_SENSITIVE_FILES_ALERT = "/secure/scans/files/alert";
	public final static String SECURITY_SCAN_SENSITIVE_FILES_CONFIG = "/secure/scans/files/config";

	public final static String SECURITY_SCAN_SQL_INJECTION = "/secure/scans/sql_injection/start";
	/**
	 * Here the space sits at the start of the second literal; dropping it would join the words
	 * into "integrationcoding.".
	 */
	public final static String SECURITY_SCAN_SQL_INJECTION_DESCRIPTION = "Tries to exploit bad database integration"
			+ " coding.";
	public final static String SECURITY_SCAN_SQL_INJECTION_ALERT = "/secure/scans/sql_injection/alert";
	public final static String SECURITY_SCAN_SQL_INJECTION_CONFIG = "/secure/scans/sql_injection/config";

	public final static String SECURITY_SCAN_WEAK_AUTHENTICATION = "/secure/scans/weak/start";
	public final static String SECURITY_SCAN_WEAK_AUTHENTICATION_DESCRIPTION = "Static analysis of the request for "
			+ "authentication weaknesses.";
	public final static String SECURITY_SCAN_WEAK_AUTHENTICATION_ALERT = "/secure/scans/weak/alert";
	public final static String SECURITY_SCAN_WEAK_AUTHENTICATION_CONFIG = "/secure/scans/weak/config";

	public final static String SECURITY_SCAN_XML_BOMB = "/secure/scans/xml_bomb/start";
	public final static String SECURITY_SCAN_XML_BOMB_DESCRIPTION = "Tries to exploit bad handling of malicious XML "
			+ "request.";
	/**
	 * Named SECURITY_SCAN_BOMB_ALERT and SECURITY_SCAN_BOMB_CONFIG, without the XML_ segment that
	 * the start and description names of this group carry; lookups must use these exact names.
	 */
	public final static String SECURITY_SCAN_BOMB_ALERT = "/secure/scans/xml_bomb/alert";
	public final static String SECURITY_SCAN_BOMB_CONFIG = "/secure/scans/xml_bomb/config";

	public final static String SECURITY_SCAN_XPATH_INJECTION = "/secure/scans/xpath_injection/start";
	public final static String SECURITY_SCAN_XPATH_INJECTION_DESCRIPTION = "Tries to exploit bad XML processing "
			+ "inside your target service.";
	public final static String SECURITY_SCAN_XPATH_INJECTION_ALERT = "/secure/scans/xpath_injection/alert";
	public final static String SECURITY_SCAN_XPATH_INJECTION_CONFIG = "/secure/scans/xpath_injection/config";

	/**
	 * All six runner constants hold one and the same path, so every runner tab opens the same page
	 * unless a constant is given its own value.
	 */
	public final static String RUNNER_SECURE = "/features/automation/securitytestrunner/gui";
	public final static String RUNNER_SECURE_BASIC = "/features/automation/securitytestrunner/gui";
	public final static String RUNNER_SECURE_OVERRIDES = "/features/automation/securitytestrunner/gui";
	public final static String RUNNER_SECURE_REPORTS = "/features/automation/securitytestrunner/gui";
	public final static String RUNNER_SECURE_PROPERTIES = "/features/automation/securitytestrunner/gui";
	public final static String RUNNER_SECURE_CUSTOM = "/features/automation/securitytestrunner/gui";

	// ASSERTIONS
	public static final String SECURITY_ASSERTIONS_OVERVIEW = "/structure/assertions/security/start";
	/**
	 * Assertion paths sit under the structure folder rather than secure; the two HTTP code entries
	 * use a compliance folder instead of security.
	 */
	public static final String SECURITY_ASSERTION_SENSITIVE_INFORMATION_EXPOSURE = "/structure/assertions/security/tokens";
	public static final String SECURITY_ASSERTION_XSS = "/structure/assertions/security/xss";
	public static final String SECURITY_ASSERTION_PASSWORD = "/structure/assertions/security/password";
	public static final String SECURITY_ASSERTION_VALID_HTTP_CODES = "/structure/assertions/compliance/http/valid";
	public static final String SECURITY_ASSERTION_INVALID_HTTP_CODES = "/structure/assertions/compliance/http/invalid";
	public static final String SECURITY_ASSERTION_BASIC = "/structure/assertions/security/basic";

	// SCRIPTS
	public static final String SECURE_SCRIPTS_TYPES_SETUP = "/secure/scripts/types/setup";
	/**
	 * Setup and teardown script paths differ only in their last segment.
	 */
	public static final String SECURE_SCRIPTS_TYPES_TEARDOWN = "/secure/scripts/types/teardown";

	// CUSTOM SCRIPT
	public static final String SECURE_SCANS_CUSTOM_SCRIPT = "/secure/scans/groovy/start";
}
