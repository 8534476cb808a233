package com.eviware.loadui.ui.actions;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;

/**
 * The load module's menus of the navigator: its project actions for a project, its load test
 * actions for a load test, the item's own group for any other item.
 */
public class LoadUIModuleActionListBuilder extends ActionListBuilder
{
	public <T extends ModelItem> ActionList buildActionList( T modelItem )
	{
		if( modelItem instanceof Project )
			return buildActions( LoadUIActionGroups.LOADUI_MODULE_TOP_LEVEL_PROJECT_ACTIONS, modelItem, true );
		if( modelItem instanceof LoadTestModelItem )
			return buildActions( LoadUIActionGroups.LOADUI_LOADTEST_ACTIONS, modelItem, true );
		return buildActions( modelItem, "", true );
	}
}
