/*
 * Holds help-page locations for the load-testing screens as string constants; there is no
 * behavior, only values that other code reads by name. Most values are paths that begin with a
 * slash and carry no scheme or host, while the three starter-page entries are full http addresses,
 * so readers of these fields get two different forms. Each field is a static final String set from
 * a literal, which makes it a compile-time constant that the Java compiler copies into every class
 * that reads it. Editing a value here therefore changes nothing in callers until they are
 * recompiled as well.
 */
package com.welvitro.ready.ui.help;

/**
 * Declared final with only a private constructor, so it can be neither subclassed nor
 * instantiated, and every member is reached statically.
 */
public final class LoadUIHelpLinks {
	public static final String LOADUI_STRATEGIES_SCRIPT = "/loadui_ng/configure/profiles/custom";
	public static final String LOADTEST_OPTIONS = "/loadui_ng/configure/start";
	public static final String LOADTEST_STATISTICS_GRAPH = "/loadui_ng/results/export/start";
	
	/**
	 * The five assertion-kind constants that follow all hold the same path, so a caller comparing
	 * values cannot tell which kind asked for help; to send one kind elsewhere, only that field
	 * needs a new literal.
	 */
	public static final String LOADTEST_ASSERTION_MAX_ERRORS = "/loadui_ng/configure/assertions/start";
	public static final String LOADTEST_ASSERTION_STEP_AVERAGE = "/loadui_ng/configure/assertions/start";
	public static final String LOADTEST_ASSERTION_STEP_MAXIMUM = "/loadui_ng/configure/assertions/start";
	public static final String LOADTEST_ASSERTION_STEP_STATUS = "/loadui_ng/configure/assertions/start";
	public static final String LOADTEST_ASSERTION_STEP_TPS = "/loadui_ng/configure/assertions/start";

	/**
	 * These three are absolute addresses, one each for the base, pro and trial variants, unlike
	 * the host-less paths in the rest of the class.
	 */
	public static final String STARTER_PAGE_URL_LOADUI_NG_BASE = "http://www.soapui.org/Appindex/ready-starter-pages/base/load-ng-starter-page.html";
	public static final String STARTER_PAGE_URL_LOADUI_NG_PRO = "http://www.soapui.org/Appindex/ready-starter-pages/pro/load-ng-starter-page.html";
	public static final String STARTER_PAGE_URL_LOADUI_NG_TRIAL = "http://www.soapui.org/Appindex/ready-starter-pages/trial/load-ng-starter-page.html";

	public static final String NEW_LOAD_TEST_TEMPLATE = "/loadui_ng/configure/new/templates/start";
    public static final String NEW_LOAD_TEST_MANUAL = "/loadui_ng/configure/new/test/manual/start";
    public static final String NEW_LOAD_TEST_RUNNING_TEST = "/loadui_ng/getting_started/running_load_test";
    /**
     * The text after the hash is a URL fragment, so the link targets a section within the targets
     * page rather than its top; the fragment has to stay at the end of the string to be read that
     * way.
     */
    public static final String NEW_LOAD_TEST_TEST_TARGETS = "/loadui_ng/configure/targets/about#targettypes";
    public static final String NEW_LOAD_TEST_LOAD = "/loadui_ng/configure/types/start";
    public static final String NEW_LOAD_TEST_MONITORS = "/loadui_ng/monitor/intro/basicconcepts";
    public static final String NEW_LOAD_TEST_ASSERTIONS = "/loadui_ng/configure/assertions/about";

    public static final String LOADUI_NG_LOAD_TYPE_MORE_START = "/loadui_ng/configure/types/start";

    public static final String LOADUI_NG_ASSERTIONS_ADD_DIALOG = "/loadui_ng/configure/assertions/about";

    public static final String LOADUI_NG_LOAD_PAGE = "/loadui_ng/getting_started/load_test_editor_interface";
    public static final String LOADUI_NG_LOAD_TEST = "/loadui_ng/configure/editor/loadtest";
    public static final String LOADUI_NG_LOAD_SCENARIO = "/loadui_ng/configure/editor/scenario";
    public static final String LOADUI_NG_TARGET_TEST =  "/loadui_ng/configure/editor/targettest";
    public static final String LOADUI_NG_TARGET_STEP = "/loadui_ng/configure/editor/targetteststep";
    public static final String LOADUI_NG_ABOUT_TARGET = "/loadui_ng/configure/targets/about";
    /**
     * The about-target, add-target and change-target dialogs, along with CHANGE_TARGET further
     * down, all resolve to one page; each is a separate literal, so they diverge as soon as one is
     * edited alone.
     */
    public static final String LOADUI_NG_ADD_TARGET_DIALOG = "/loadui_ng/configure/targets/about";
    public static final String LOADUI_NG_CHANGE_TARGET_DIALOG = "/loadui_ng/configure/targets/about";
    public static final String LOADUI_NG_ADD_LOOP_DIALOG = "/loadui_ng/configure/targets/loops";
    public static final String LOADTEST_NEW_CREATE = "/loadui_ng/getting_started/start";
    public static final String LOADUI_NG_INCORRECT_LOOP_DIRECTION = "/loadui_ng/configure/targets/loops";
    public static final String LOADUI_NG_MORE_LOAD_TEST = "/loadui_ng/getting_started/start";
    /**
     * Global and step metrics help both point to the same results-load page.
     */
    public static final String LOADUI_NG_MORE_GLOBAL_METRICS = "/loadui_ng/results/load/start";
    public static final String LOADUI_NG_MORE_STEP_METRICS = "/loadui_ng/results/load/start";
    public static final String LOADUI_NG_ASSERTIONS = "/loadui_ng/configure/assertions/about";
    public static final String CHANGE_TARGET = "/loadui_ng/configure/targets/about";
    public static final String LOAD_DISTRIBUTION = "/loadui_ng/distributed/intro/about";
    
    public static final String LOADUI_NG_DISTRIBUTED_AGENT_CREATING = "/loadui_ng/distributed/intro/create";
    public static final String LOADUI_NG_AGENT = "/loadui_ng/distributed/interface/agent";
    public static final String LOADUI_NG_CLOUD_AGENT_LAUNCH = "/loadui_ng/distributed/intro/cloud";
    public static final String LOADUI_NG_CLOUD_AGENT_INSPECTOR = "/loadui_ng/distributed/interface/cloud";

    /**
     * Setup and teardown share one scripting path.
     */
    public static final String LOADUI_NG_SETUP = "/loadui_ng/configure/script/start";
    public static final String LOADUI_NG_TEARDOWN = "/loadui_ng/configure/script/start";

    public static final String LOADUI_NG_SCHEDULER = "/loadui_ng/configure/scenarios/scheduler";
    public static final String LOAD_TRANSACTIONS = "/loadui_ng/results/log/configure";
    public static final String LOAD_TRANSACTIONS_SCRIPT_DIALOG = "/loadui_ng/results/log/script";
    public static final String LOAD_MONITORS = "/loadui_ng/monitor/intro/basicconcepts";

    public static final String LOADUI_NG_MONITORING_ADD_SERVER_DIALOG = "/loadui_ng/monitor/howto/creatingserver";
    public static final String LOADUI_NG_MONITORING_ADD_MONITOR_DIALOG = "/loadui_ng/monitor/reference/start";
    public static final String LOADUI_NG_CONFIGURE_SERVER_MONITORING_CHART_DIALOG = "/loadui_ng/monitor/reference/start";
    public static final String LOADUI_NG_MONITORING_SERVER_EDITOR = "/loadui_ng/monitor/interface/server";
    public static final String LOADUI_NG_MONITORING_MONITOR_EDITOR = "/loadui_ng/monitor/interface/servermonitor";

    public static final String LOADUI_NG_MONITORING_CLONE_SERVER_DIALOG = "/loadui_ng/monitor/howto/cloningserver";

    public static final String LOAD_STATISTICS = "/loadui_ng/results/statistics/about";
    
    public static final String LOADUI_NG_COMPARE_RUNS_DIALOG = "/loadui_ng/results/compare/start";
    public static final String LOADUI_NG_EDIT_STATISTICS_DIALOG = "/loadui_ng/results/metrics/statistics";
    public static final String LOADUI_NG_ADD_STATISTICS_DIALOG = "/loadui_ng/results/metrics/statistics";
    
    /**
     * This is the only path in this class outside the load-test section, pointing into the
     * automation area instead.
     */
    public static final String RUNNER_LOAD = "/features/automation/loadtestrunner/gui"; 

	private LoadUIHelpLinks() { }
}
