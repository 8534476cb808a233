/*
 * String ids of the functional module's action groups, used to register groups and look them up.
 */
package com.welvitro.ready.functional.actions;

public class FunctionalActionGroups {

    /**
     * The id FunctionalProjectActionGroup registers under and FunctionalModuleActionListBuilder
     * uses for Project items.
     */
    public static final String FUNCTIONAL_MODULE_TOP_LEVEL_ENABLED_PROJECT_ACTIONS = "FunctionalModuleTopLevelEnabledProjectActions";
    public static final String FUNCTIONAL_MODULE_TOP_LEVEL_TEST_SUITE_ACTIONS = "FunctionalModuleTopLevelTestSuiteActions";
    public static final String FUNCTIONAL_MODULE_TOP_LEVEL_TEST_CASE_ACTIONS = "FunctionalModuleTopLevelTestCaseActions";
    public static final String FUNCTIONAL_MODULE_TOP_LEVEL_TEST_STEP_ACTIONS = "FunctionalModuleTopLevelTestStepActions";
    public static final String FUNCTIONAL_MODULE_TOOLBAR_ACTIONS = "FunctionModuleToolbarActions";
    /**
     * Same literal as the id passed in FunctionalModelItemActionGroup's constructor.
     */
    public static final String FUNCTIONAL_MODEL_ITEM_ACTIONS = "FunctionalModelItemActions";


}
