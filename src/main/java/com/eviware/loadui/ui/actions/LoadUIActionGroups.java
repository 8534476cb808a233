/*
 * Holds the string ids that the action group classes pass to their base constructors, so every
 * group that names the same constant shares one id.
 */
package com.eviware.loadui.ui.actions;

public class LoadUIActionGroups {

	/**
	 * Used by the main menu group, which attaches run, create, import, scenario and report actions
	 * to a project.
	 */
	public static final String LOADUI_TOP_LEVEL_ACTIONS = "LoadUIModuleTopLevelActions";

	public static final String LOADUI_LOADTEST_ACTIONS = "LoadTestModelItemActions";

	public static final String LOADUI_SCENARIO_ACTIONS = "LoadTestScenarioModelItemActions";

	public static final String LOADUI_MODULE_TOP_LEVEL_PROJECT_ACTIONS = "LoadUIProjectActions";
	
	public static final String LOADUI_MODULE_TOOLBAR_ACTIONS = "LoadUIToolbarActions";

}
