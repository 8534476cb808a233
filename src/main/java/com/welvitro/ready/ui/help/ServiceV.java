/*
 * Holds help-page addresses for the virtual service UI as compile-time string constants, with no
 * methods or state. Three full http addresses point to edition starter pages, and the rest are
 * slash-rooted paths grouped by comments into operation, REST, JMS, script and runner sections.
 * Several constants hold the same path so that separate UI spots can share one page.
 */
package com.welvitro.ready.ui.help;

/**
 * Contains URLs to the Help Resources for the Service V components
 */
public final class ServiceV {

	/**
	 * Private and never called within the class, so it cannot be instantiated; the final class
	 * also rules out subclassing.
	 */
	private ServiceV() {
		// prevent instantiation
	}

	/*
	 * Start page urls
	 */
	public static final String STARTER_PAGE_URL_SERVICEV_BASE = "http://www.help-portal.example/Appindex/ready-starter-pages/base/servicev-starter-page.html";
	/**
	 * The starter page addresses differ only in the edition folder segment and share one file
	 * name.
	 */
	public static final String STARTER_PAGE_URL_SERVICEV_PRO = "http://www.help-portal.example/Appindex/ready-starter-pages/pro/servicev-starter-page.html";
	public static final String STARTER_PAGE_URL_SERVICEV_TRIAL = "http://www.help-portal.example/Appindex/ready-starter-pages/trial/servicev-starter-page.html";


	public static final String DISCOVERY_FILTER_SELECTION = "/servicev/virting/discovery/transactions";

	/**
	 * These virt paths mostly sit under the servicev virting folder, split into soap, rest, clone
	 * and dispatch subfolders.
	 */
	public static final String VIRT_CHANGE_OPERATION = "/servicev/virting/soap/intro/change";
	public static final String CLONE_VIRT = "/servicev/virting/clone/start";
	public static final String GENERATE_REST_VIRT = "/servicev/virting/rest/intro/generate";
	public static final String GENERATE_SOAP_VIRT = "/servicev/virting/soap/intro/generate";
	public static final String VIRT_AS_WAR = "/servicev/advanced/war";
	public static final String VIRTS_DISPATCH = "/servicev/virting/dispatch/start";
	public static final String VIRTS = "/servicev/getting_started/start";
	public static final String VIRTS_BEHAVIOR = "/servicev/behavior/intro/start";
	public static final String VIRTS_ASSERTIONS = "/structure/assertions/security/start";
	public static final String VIRTS_AUTHORIZATION = "/servicev/auth/intro/start";

	/**
	 * Server paths sit under a virtserver root of their own rather than servicev.
	 */
	public static final String VIRTSERVER_OVERVIEW ="/virtserver/intro/start";
	public static final String MORE_VIRTSERVER_TAGS ="/virtserver/using/organizing/tags";


	//NODE EDITOR
	// BEGIN Operation related files
	public static final String VIRT_OPERATION = "/servicev/virting/soap/request/start";
	/**
	 * Operation dispatch paths live in the soap dispatch folder; the REST dispatch constants
	 * further down use the matching rest folder.
	 */
	public static final String VIRT_OPERATION_QUERY_MATCH_DISPATCH = "/servicev/virting/soap/dispatch/xquery";
	public static final String VIRT_OPERATION_SCRIPT_DISPATCH = "/servicev/virting/soap/dispatch/script";
	/**
	 * The trailing underscore is part of the name and must be used as written.
	 */
	public static final String VIRT_OPERATION_XPATH_DISPATCH_ = "/servicev/virting/soap/dispatch/xpath";
	/**
	 * Holds the same path as REST_VIRT_RESPONSE_SCRIPT and SERVICEV_SCRIPTS_TYPES_RESPONSE, as
	 * three separate literals that must each be edited to move the page.
	 */
	public static final String VIRT_RESPONSE_SCRIPT = "/servicev/scripts/types/response";
	public static final String VIRT_OPTIONS = "/features/editors/servicev/soap/virt/start";
	// END operation related files

	// BEGIN REST related files
	public static final String REST_VIRT_ACTION = "/servicev/virting/rest/request/start";
	/**
	 * REST_VIRT and REST_VIRT_OPTIONS share one path.
	 */
	public static final String REST_VIRT = "/features/editors/servicev/rest/virt/start";
	public static final String REST_VIRT_OPTIONS = "/features/editors/servicev/rest/virt/start";
	/**
	 * The header, editor and body constants all hold one path.
	 */
	public static final String REST_VIRT_RESPONSE_EDITOR_HEADER = "/features/editors/servicev/soap/response/start";
	public static final String REST_VIRT_RESPONSE_EDITOR = "/features/editors/servicev/soap/response/start";
	public static final String REST_VIRT_RESPONSE_EDITOR_BODY = "/features/editors/servicev/soap/response/start";
	public static final String REST_VIRT_RESPONSE_SCRIPT = "/servicev/scripts/types/response";
	public static final String REST_VIRT_SCRIPT_DISPATCH = "/servicev/virting/rest/dispatch/script";
	public static final String REST_VIRT_XPATH_DISPATCH = "/servicev/virting/rest/dispatch/xpath";
	public static final String VIRT_DISPATCH_PARAMETER = "/servicev/virting/dispatch/type/parameter/start";
	// END REST related files

	// BEGIN JMS related files
	public static final String VIRT_JMS_BEHAVIOR = "/servicev/behavior/jms/config";
	/**
	 * Shares its path with VIRTS_AUTHORIZATION.
	 */
	public static final String VIRT_JMS_AUTHORIZATION = "/servicev/auth/intro/start";
	// END JMS related files

	//SCRIPTS
	public static final String SERVICEV_SCRIPTS_TYPES_START_SCRIPT   = "/servicev/scripts/types/start_script";
	/**
	 * The recording and route-script entries sit in a routing folder, while the other script
	 * entries sit in scripts/types.
	 */
	public static final String SERVICEV_ROUTING_RECORDING_REQUESTS   = "/servicev/routing/adding";
	public static final String SERVICEV_SCRIPTS_TYPES_ROUTE_SCRIPT   = "/servicev/routing/script";
	public static final String SERVICEV_SCRIPTS_TYPES_STOP_SCRIPT    = "/servicev/scripts/types/stop_script";
	public static final String SERVICEV_SCRIPTS_TYPES_ONREQUEST      = "/servicev/scripts/types/onrequest";
	public static final String SERVICEV_SCRIPTS_TYPES_AFTERREQUEST   = "/servicev/scripts/types/afterrequest";
	public static final String SERVICEV_SCRIPTS_TYPES_DISPATCH       = "/servicev/scripts/types/dispatch";
	public static final String SERVICEV_SCRIPTS_TYPES_RESPONSE       = "/servicev/scripts/types/response";

	// TABBED PANELS
	// ALL
	public static final String RUNNER_SERVICEV_ = "/features/automation/virtrunner/start";
	/**
	 * All six runner constants, each ending in an underscore, hold one path, so every runner tab
	 * opens the same page.
	 */
	public static final String RUNNER_SERVICEV_BASIC_ = "/features/automation/virtrunner/start";
	public static final String RUNNER_SERVICEV_OVERRIDES_ = "/features/automation/virtrunner/start";
	public static final String RUNNER_SERVICEV_REPORTS_ = "/features/automation/virtrunner/start";
	public static final String RUNNER_SERVICEV_PROPERTIES_ = "/features/automation/virtrunner/start";
	public static final String RUNNER_SERVICEV_CUSTOM_ = "/features/automation/virtrunner/start";


	public static final String VIRTSERVER_PORTS_READ_MORE ="/virtserver/using/virt-ports";
}
