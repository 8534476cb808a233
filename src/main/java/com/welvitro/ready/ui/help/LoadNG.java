/*
 * Holds string constants that name help locations for the load-testing UI. Three are full web
 * addresses to starter pages, one each for the base, pro and trial editions. The rest are paths
 * starting with a slash, grouped by the feature they cover. The class has no state and no methods,
 * so it is only a source of constants. Every value is a compile-time constant, so Java copies it
 * into the classes that use it, and those classes must be recompiled after a value here changes.
 */
package com.welvitro.ready.ui.help;

/**
 * Help URLs for Load-NG
 */

public final class LoadNG {

	/**
	 * A private constructor together with the final class means the class can never be
	 * instantiated or subclassed.
	 */
	private LoadNG() {
	}

	/**
	 * Unlike the slash-prefixed paths below, these three are complete addresses. They differ only
	 * in the edition directory: base, pro or trial.
	 */
	public static final String STARTER_PAGE_URL_LOADUI_NG_BASE = "http://www.soapui.org/Appindex/ready-starter-pages/base/load-ng-starter-page.html";
	public static final String STARTER_PAGE_URL_LOADUI_NG_PRO = "http://www.soapui.org/Appindex/ready-starter-pages/pro/load-ng-starter-page.html";
	public static final String STARTER_PAGE_URL_LOADUI_NG_TRIAL = "http://www.soapui.org/Appindex/ready-starter-pages/trial/load-ng-starter-page.html";

	//change target dialog
	public static final String CHANGE_TARGET = "/loadui_ng/configure/targets/start";

	//load virtual user dialog
	public static final String LOADUI_NG_LOAD_TYPE_MORE_START = "/loadui_ng/configure/types/start";

	//load virtual user dialog
	public static final String LOADUI_NG_LOAD_TYPE_MORE = "/loadui_ng/configure/types/start";

	// Assertions add dialog
	public static final String LOADUI_NG_ASSERTIONS_ADD_DIALOG = "/loadui_ng/configure/assertions/about";

	// Load page editor
	public static final String LOADUI_NG_LOAD_PAGE_HELP = "/loadui_ng/getting_started/load_test_editor_interface";

	// Load test editor
	public static final String LOADUI_NG_LOAD_TEST_HELP = "/loadui_ng/configure/editor/loadtest";

	// Load scenario editor
	public static final String LOADUI_NG_LOAD_SCENARIO_HELP = "/loadui_ng/configure/editor/scenario";

	// Target test editor
	public static final String LOADUI_NG_TARGET_TEST_HELP = "/loadui_ng/configure/editor/targettest";

	// Target test step editor
	public static final String LOADUI_NG_TARGET_STEP_HELP = "/loadui_ng/configure/editor/targetteststep";

	// Add target Dialog
	public static final String LOADUI_NG_ADD_TARGET_DIALOG = "/loadui_ng/configure/targets/about";

	// Add Flow Dialog
	public static final String LOADUI_NG_ADD_FLOW_DIALOG = "/loadui_ng/configure/targets/loops";

	// LoadTest Help
	public static final String LOADUI_NG_ABOUT_TARGET = "/loadui_ng/configure/targets/about";
	/**
	 * This points at the getting-started page, unlike the target constants around it.
	 */
	public static final String LOADTEST_NEW_CREATE = "/loadui_ng/getting_started/start";
	/**
	 * This holds the same loops path as LOADUI_NG_ADD_FLOW_DIALOG and the next constant, but as a
	 * separate literal. Editing one of them leaves the others unchanged.
	 */
	public static final String LOADUI_NG_ADD_FLOW = "/loadui_ng/configure/targets/loops";
	public static final String LOADUI_NG_INCORRECT_LOOP_DIRECTION = "/loadui_ng/configure/targets/loops";

	// Load Distributions
	public static final String LOAD_DISTRIBUTION = "/loadui_ng/distributed/intro/about";
	/**
	 * This has the same value as LOADUI_NG_DISTRIBUTION_PAGE_HELP, yet each is a separate literal.
	 */
	public static final String LOADUI_NG_DISTRIBUTED_AGENT_CREATING = "/loadui_ng/distributed/intro/create";

	// Page Editor
	public static final String LOADUI_NG_DISTRIBUTION_PAGE_HELP = "/loadui_ng/distributed/intro/create";

	// Distributed Agent Editor
	public static final String LOADUI_NG_AGENT_HELP = "/loadui_ng/distributed/interface/agent";

	// Distributed clouds
	public static final String LOADUI_NG_DISTRIBUTED_CLOUD_AGENTS = "/loadui_ng/distributed/cloudagents";

	// Setup and Teardown
	public static final String LOADUI_NG_SETUP = "/loadui_ng/setup";
	/**
	 * Teardown sits next to setup directly under /loadui_ng. The script-type setup and teardown
	 * pages live under /loadui/scripts/types instead.
	 */
	public static final String LOADUI_NG_TEARDOWN = "/loadui_ng/teardown";

	/**
	 * The scheduler page is under configure/scenarios, not under the editor paths used above.
	 */
	public static final String LOADUI_NG_SCHEDULER_HELP = "/loadui_ng/configure/scenarios/scheduler";
	// Monitors
	public static final String LOAD_MONITORS = "/loadui_ng/monitor/intro/basicconcepts";

	// Add Server monitor
	public static final String LOADUI_NG_MONITORING_ADD_SERVER_DIALOG = "/loadui_ng/monitor/howto/creatingserver";

	//Create - Server monitoring chart
	public static final String LOADUI_NG_MONITORING_ADD_MONITOR_DIALOG = "/loadui_ng/monitor/reference/start";
	/**
	 * This is defined as a reference rather than a literal, so it always equals
	 * LOADUI_NG_MONITORING_ADD_MONITOR_DIALOG. Changing that constant changes this one too.
	 */
	public static final String LOADUI_NG_CONFIGURE_SERVER_MONITORING_CHART_DIALOG = LOADUI_NG_MONITORING_ADD_MONITOR_DIALOG;

	// Monitoring Page
	public static final String LOADUI_NG_MONITORING_PAGE_HELP = "/loadui_ng/monitor/interface/page";

	// Server monitoring
	public static final String LOADUI_NG_SERVER_MONITOR_HELP = "/loadui_ng/monitor/interface/servermonitor";

	// Load Statistics
	public static final String LOAD_STATISTICS_HELP_URL = "/loadui_ng/results/intro/statistics";

	// Load Statistics Page
	public static final String LOADUI_NG_STATISTICS_PAGE_HELP = "/loadui_ng/results/intro/statistics";

	// Compare Runs
	public static final String LOADUI_NG_COMPARE_RUNS_DIALOG = "/loadui_ng/results/intro/compare";

	// Edit Statistics
	public static final String LOADUI_NG_EDIT_STATISTICS_DIALOG = "/loadui_ng/results/metrics/statistics";

	// Add Statistics
	public static final String LOADUI_NG_ADD_STATISTICS_DIALOG = "/loadui_ng/results/metrics/statistics";

	// Assertions
	public static final String LOADUI_NG_ASSERTIONS_URL = "/loadui_ng/configure/assertions/about";

	// Load Transactions
	public static final String LOAD_TRANSACTIONS_HELP_URL = "/loadui_ng/transactions";

	// Scripting Setup
	public static final String LOADUI_SCRIPTS_TYPES_SETUP = "/loadui/scripts/types/setup";
	/**
	 * This and the report path are siblings of LOADUI_SCRIPTS_TYPES_SETUP and differ only in the
	 * last segment.
	 */
	public static final String LOADUI_SCRIPTS_TYPES_TEARDOWN = "/loadui/scripts/types/teardown";
	public static final String LOADUI_SCRIPTS_TYPES_REPORT = "/loadui/scripts/types/report";

	// Scripting Strategy
	public static final String LOADUI_STRATEGIES_SCRIPT = "/loadui/strategies/script";

	// Runner section
	public static final String RUNNER_LOAD = "/features/automation/gui/load_ng/start";
	/**
	 * The runner window pages share the gui/window/load_ng directory. RUNNER_LOAD sits one level
	 * up, without the window segment.
	 */
	public static final String RUNNER_LOAD_BASIC = "/features/automation/gui/window/load_ng/basic";
	public static final String RUNNER_LOAD_OVERRIDES = "/features/automation/gui/window/load_ng/overrides";
	public static final String RUNNER_LOAD_REPORTS = "/features/automation/gui/window/load_ng/reports";
	public static final String RUNNER_LOAD_PROPERTIES = "/features/automation/gui/window/load_ng/properties";

	// LoadTest
	public static final String LOADTEST_EDITOR = "/loadui/options/start";
	/**
	 * This alias always resolves to LOADTEST_EDITOR's path.
	 */
	public static final String LOADTEST_OPTIONS = LOADTEST_EDITOR;
	/**
	 * The assertions start page shares the assert directory with the per-assertion pages that
	 * follow.
	 */
	public static final String LOADTEST_ASSERTIONS = "/loadui/assertions/assert/start";
	/**
	 * Statistics graph help points at the export page rather than a statistics path.
	 */
	public static final String LOADTEST_STATISTICS_GRAPH = "/loadui/export/exporting_data_and_statistics";

	// Loadtest Assertion Step
	public static final String LOADTEST_ASSERTION_MAX_ERRORS = "/loadui/assertions/assert/max_errors";
	/**
	 * Each assertion kind has its own page, named by its last path segment: average, maximum,
	 * status or tps.
	 */
	public static final String LOADTEST_ASSERTION_STEP_AVERAGE = "/loadui/assertions/assert/average";
	public static final String LOADTEST_ASSERTION_STEP_MAXIMUM = "/loadui/assertions/assert/maximum";
	public static final String LOADTEST_ASSERTION_STEP_STATUS = "/loadui/assertions/assert/status";
	public static final String LOADTEST_ASSERTION_STEP_TPS = "/loadui/assertions/assert/tps";

	public static final String CLOUD_AGENT_INSPECTOR_HELP = "???????????????????????";

}
