/*
 * Holds help locations for load-testing screens as string constants and cannot be instantiated.
 * The first three values are complete http addresses for starter pages, one each for the base, pro
 * and trial editions. All other values are relative paths, mostly in a loadui_ng tree, with some
 * in a loadui tree and some in a features automation tree. Two names follow another constant by
 * reference. Other duplicated paths are repeated literals that change only one at a time.
 */
package com.welvitro.ready.ui.help;

public final class LoadNG {

    /**
     * The private constructor stops instantiation, so members are used statically.
     */
    private LoadNG() {
    }

    /**
     * The three starter-page addresses differ only in the edition folder (base, pro, trial).
     */
    public static final String STARTER_PAGE_URL_LOADUI_NG_BASE = "http://www.soapui.org/Appindex/ready-starter-pages/base/load-ng-starter-page.html";
    public static final String STARTER_PAGE_URL_LOADUI_NG_PRO = "http://www.soapui.org/Appindex/ready-starter-pages/pro/load-ng-starter-page.html";
    public static final String STARTER_PAGE_URL_LOADUI_NG_TRIAL = "http://www.soapui.org/Appindex/ready-starter-pages/trial/load-ng-starter-page.html";

    public static final String CHANGE_TARGET = "/loadui_ng/configure/targets/start";
    public static final String LOADUI_NG_LOAD_TYPE_MORE_START = "/loadui_ng/configure/types/start";
    /**
     * This is an alias defined by reference, so it always equals LOADUI_NG_LOAD_TYPE_MORE_START.
     */
    public static final String LOADUI_NG_LOAD_TYPE_MORE = LOADUI_NG_LOAD_TYPE_MORE_START;
    /**
     * LOADUI_NG_ASSERTIONS_URL further down holds the same path as its own literal.
     */
    public static final String LOADUI_NG_ASSERTIONS_ADD_DIALOG = "/loadui_ng/configure/assertions/about";

    /**
     * The editor pages below step down one level at a time: load test, scenario, target test and
     * target step.
     */
    public static final String LOADUI_NG_LOAD_PAGE_HELP = "/loadui_ng/getting_started/load_test_editor_interface";
    public static final String LOADUI_NG_LOAD_TEST_HELP = "/loadui_ng/configure/editor/loadtest";
    public static final String LOADUI_NG_LOAD_SCENARIO_HELP = "/loadui_ng/configure/editor/scenario";
    public static final String LOADUI_NG_TARGET_TEST_HELP = "/loadui_ng/configure/editor/targettest";
    public static final String LOADUI_NG_TARGET_STEP_HELP = "/loadui_ng/configure/editor/targetteststep";

    /**
     * This has the same literal as LOADUI_NG_ABOUT_TARGET.
     */
    public static final String LOADUI_NG_ADD_TARGET_DIALOG = "/loadui_ng/configure/targets/about";
    /**
     * The add-flow dialog, add-flow and incorrect-loop-direction entries all open the loops page.
     */
    public static final String LOADUI_NG_ADD_FLOW_DIALOG = "/loadui_ng/configure/targets/loops";
    public static final String LOADUI_NG_ABOUT_TARGET = "/loadui_ng/configure/targets/about";

    public static final String LOADTEST_NEW_CREATE = "/loadui_ng/configure/new/start";
    public static final String LOADUI_NG_ADD_FLOW = "/loadui_ng/configure/targets/loops";
    public static final String LOADUI_NG_INCORRECT_LOOP_DIRECTION = "/loadui_ng/configure/targets/loops";

    public static final String LOAD_DISTRIBUTION = "/loadui_ng/distributed/intro/about";
    /**
     * The agent-creating and distribution-page entries share one path.
     */
    public static final String LOADUI_NG_DISTRIBUTED_AGENT_CREATING = "/loadui_ng/distributed/intro/create";
    public static final String LOADUI_NG_DISTRIBUTION_PAGE_HELP = "/loadui_ng/distributed/intro/create";
    public static final String LOADUI_NG_AGENT_HELP = "/loadui_ng/distributed/interface/agent";

    public static final String LOADUI_NG_SCHEDULER_HELP = "/loadui_ng/configure/scenarios/scheduler";

    public static final String LOAD_MONITORS = "/loadui_ng/monitor/intro/basicconcepts";
    public static final String LOADUI_NG_MONITORING_ADD_SERVER_DIALOG = "/loadui_ng/monitor/howto/creatingserver";
    /**
     * Adding a monitor and configuring a server monitoring chart both open the reference start
     * page.
     */
    public static final String LOADUI_NG_MONITORING_ADD_MONITOR_DIALOG = "/loadui_ng/monitor/reference/start";
    public static final String LOADUI_NG_CONFIGURE_SERVER_MONITORING_CHART_DIALOG = "/loadui_ng/monitor/reference/start";
    public static final String LOADUI_NG_MONITORING_PAGE_HELP = "/loadui_ng/monitor/interface/page";
    public static final String LOADUI_NG_SERVER_MONITOR_HELP = "/loadui_ng/monitor/interface/servermonitor";

    /**
     * Both statistics entries point to the same intro page.
     */
    public static final String LOAD_STATISTICS_HELP_URL = "/loadui_ng/results/intro/statistics";
    public static final String LOADUI_NG_STATISTICS_PAGE_HELP = "/loadui_ng/results/intro/statistics";

    public static final String LOADUI_NG_COMPARE_RUNS_DIALOG = "/loadui_ng/results/intro/compare";
    /**
     * Editing and adding statistics both open the metrics statistics page.
     */
    public static final String LOADUI_NG_EDIT_STATISTICS_DIALOG = "/loadui_ng/results/metrics/statistics";
    public static final String LOADUI_NG_ADD_STATISTICS_DIALOG = "/loadui_ng/results/metrics/statistics";

    public static final String LOADUI_NG_ASSERTIONS_URL = "/loadui_ng/configure/assertions/about";

    /**
     * These use the loadui tree without the _ng suffix.
     */
    public static final String LOADUI_SCRIPTS_TYPES_SETUP = "/loadui/scripts/types/setup";
    public static final String LOADUI_SCRIPTS_TYPES_TEARDOWN = "/loadui/scripts/types/teardown";
    public static final String LOADUI_SCRIPTS_TYPES_REPORT = "/loadui/scripts/types/report";
    public static final String LOADUI_STRATEGIES_SCRIPT = "/loadui/strategies/script";

    /**
     * The runner has a start page plus one window page per tab: basic, overrides, reports and
     * properties.
     */
    public static final String RUNNER_LOAD = "/features/automation/gui/load_ng/start";

    public static final String RUNNER_LOAD_BASIC = "/features/automation/gui/window/load_ng/basic";

    public static final String RUNNER_LOAD_OVERRIDES = "/features/automation/gui/window/load_ng/overrides";

    public static final String RUNNER_LOAD_REPORTS = "/features/automation/gui/window/load_ng/reports";

    public static final String RUNNER_LOAD_PROPERTIES = "/features/automation/gui/window/load_ng/properties";

    public static final String LOADTEST_EDITOR = "/loadui/options/start";
    /**
     * This is defined by reference, so options and editor always share one page.
     */
    public static final String LOADTEST_OPTIONS = LOADTEST_EDITOR;
    public static final String LOADTEST_ASSERTIONS = "/loadui/assertions/assert/start";
    public static final String LOADTEST_STATISTICS_GRAPH = "/loadui/export/exporting_data_and_statistics";

    /**
     * Each load-test assertion type has its own page in the assert folder.
     */
    public static final String LOADTEST_ASSERTION_MAX_ERRORS = "/loadui/assertions/assert/max_errors";
    public static final String LOADTEST_ASSERTION_STEP_AVERAGE = "/loadui/assertions/assert/average";
    public static final String LOADTEST_ASSERTION_STEP_MAXIMUM = "/loadui/assertions/assert/maximum";
    public static final String LOADTEST_ASSERTION_STEP_STATUS = "/loadui/assertions/assert/status";
    public static final String LOADTEST_ASSERTION_STEP_TPS = "/loadui/assertions/assert/tps";
}
