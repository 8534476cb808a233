/*
 * Collects help targets for the core test structure as string constants: project, suite and case
 * scripts, a large group of MORE_* links, proxy settings and reporting. The three STARTER_PAGE
 * fields are absolute addresses, one per base, pro and trial variant, while the rest are slash-led
 * paths without a host. Because they are literal-initialized static finals, they are inlined into
 * every class that uses them, so changing one requires recompiling its readers.
 */
package com.welvitro.ready.ui.help;

/**
 * Final, and the private constructor at the end leaves no way to create an instance.
 */
public final class Ready {

	public static final String STARTER_PAGE_BASE = "http://www.soapui.org/Appindex/ready-starter-pages/base/main-starter-page.html";
	public static final String STARTER_PAGE_PRO = "http://www.soapui.org/Appindex/ready-starter-pages/pro/main-starter-page.html";
	public static final String STARTER_PAGE_TRIAL = "http://www.soapui.org/Appindex/ready-starter-pages/trial/main-starter-page.html";

	public static final String STRUCTURE_PROJECTS_PROPERTIES = "/structure/projects/properties/start";
	/**
	 * Project scripts are split into separate load, save and report pages.
	 */
	public static final String STRUCTURE_PROJECTS_SCRIPTS_LOAD = "/structure/projects/scripts/load";
	public static final String STRUCTURE_PROJECTS_SCRIPTS_SAVE = "/structure/projects/scripts/save";
	public static final String STRUCTURE_PROJECTS_SCRIPTS_REPORT = "/structure/projects/scripts/report";
	
	public static final String FEATURES_REQUIREMENTS = "/features/requirements/start";
	
	public static final String READYAPI_EVENTS_START = "/readyapi/events/start";
	
	/**
	 * Suite and case scripts use the same setup, teardown and report triple under a types segment;
	 * cases add a debug-script page.
	 */
	public static final String STRUCTURE_SUITES_SCRIPTS_SETUP = "/structure/suites/scripts/types/setup";
	public static final String STRUCTURE_SUITES_SCRIPTS_TEARDOWN = "/structure/suites/scripts/types/teardown";
	public static final String STRUCTURE_SUITES_SCRIPTS_REPORT = "/structure/suites/scripts/types/report";
	
	public static final String STRUCTURE_CASES_SCRIPTS_SETUP = "/structure/cases/scripts/types/setup";
	public static final String STRUCTURE_CASES_SCRIPTS_TEARDOWN = "/structure/cases/scripts/types/teardown";
	public static final String STRUCTURE_CASES_SCRIPTS_REPORT = "/structure/cases/scripts/types/report";
	public static final String STRUCTURE_CASES_DEBUG_SCRIPT = "/structure/cases/debug/script";
	
	//	MORE
	public static final String MORE_STRUCTURE_PROJECTS = "/structure/projects/start";
	/**
	 * Several fields repeat values defined in the sibling classes. MORE_WSI_COMPLIANCE matches a
	 * field in Projects, MORE_ENVIRONMENTS matches ProHelpUrls.ENVIRONMENTS, and
	 * READYAPI_EVENTS_START matches EVENT_HANDLERS there. They are separate literals, so each copy
	 * has to be changed on its own.
	 */
	public static final String MORE_SOAPUI_OVERVIEW = "/structure/projects/intro/start";
	public static final String MORE_SUITE_OVERVIEW = "/structure/suites/start";
	public static final String MORE_CASE_OVERVIEW = "/structure/cases/start";
	public static final String MORE_STEP_REQUEST_SOAP = "/structure/steps/request/soap/start";
	public static final String MORE_STEP_REQUEST_REST = "/structure/steps/request/rest/start";
	public static final String MORE_STEP_PROPERTY_TRANSFER = "/structure/steps/property/transfer/start";
	public static final String MORE_DATA_SOURCE = "/structure/sources/start";
	/**
	 * MORE_DATA_SOURCE points to the sources section, which is distinct from the data-source
	 * test-step page in ProHelpUrls.
	 */
	public static final String MORE_GET_DATA = "/features/get_data/start";
	public static final String MORE_AUTH = "/features/auth/start";
	public static final String MORE_COVERAGE = "/features/coverage/start";
	public static final String MORE_LOG_TRANSACTION = "/structure/logs/transaction/start";
	public static final String MORE_COMPARE = "/features/compare/start";
	public static final String MORE_HISTORY = "/features/history/start";
	public static final String MORE_PROJECTS_OVERVIEW = "/projects/intro/start";
	public static final String MORE_REQUEST_REST = "/structure/requests/rest/start";
	public static final String MORE_REQUEST_SOAP = "/structure/requests/soap/start";
	public static final String MORE_RESOURCE_REST = "/structure/rest_resources/start";
	public static final String MORE_METHODS = "/structure/methods/rest/start";
	public static final String MORE_ENDPOINTS = "/structure/endpoints/start";
	public static final String MORE_WADL_CONTENT = "/features/editors/content/wadl/start";
	public static final String MORE_WSDL_CONTENT = "/features/editors/content/wsdl/start";
	public static final String MORE_WSI_COMPLIANCE = "/projects/compliance/introduction";
	public static final String MORE_DEBUGGING = "/structure/cases/debug/start";
	public static final String MORE_ASSERTIONS = "/structure/assertions/start";
	public static final String MORE_REQUEST_VIEWS = "/features/editors/request/start";
	public static final String MORE_ENVIRONMENTS = "/readyapi/environments/start";
	public static final String MORE_ADD_TEST_STEPS = "/structure/steps/start";
	/**
	 * MORE_ADD_RESOURCES and MORE_REST_API_OVERVIEW share the REST interfaces introduction page.
	 */
	public static final String MORE_ADD_RESOURCES = "/structure/interfaces/rest/introduction";
	public static final String MORE_REFACTORING = "/projects/refactor/start";
	public static final String MORE_SOAP_API_OVERVIEW = "/structure/interfaces/soap/introduction";
	public static final String MORE_REST_API_OVERVIEW = "/structure/interfaces/rest/introduction";
	public static final String MORE_STEP_JMS_REQUEST_SOAP = "/structure/steps/request/jms/soap";
	public static final String MORE_STEP_JMS_REQUEST_REST = "/structure/steps/request/jms/rest";
	public static final String MORE_TAGS = "/structure/suites/window/cases/tags";
	/**
	 * HINT_ASSERTIONS does not use the MORE_ prefix but sits in the same group. It points at the
	 * assertions introduction rather than the start page used by MORE_ASSERTIONS.
	 */
	public static final String HINT_ASSERTIONS = "/structure/assertions/intro/introduction";
	
	public static final String PROXY_PREFERENCE = "/readyapi/preferences/settings/proxy";
	
	/**
	 * Reporting links cover print, HTML and data export under the reporting section, while
	 * MORE_REPORT_ISSUES lives under a separate secure path.
	 */
	public static final String MORE_REPORT_PRINT = "/readyapi/reporting/print/start";
	public static final String MORE_REPORT_HTML = "/readyapi/reporting/html/start";
	public static final String MORE_REPORT_DATA_EXPORT = "/readyapi/reporting/export/start";
	public static final String MORE_REPORT_ISSUES = "/secure/reports/issues";
	
	private Ready() { }
}
