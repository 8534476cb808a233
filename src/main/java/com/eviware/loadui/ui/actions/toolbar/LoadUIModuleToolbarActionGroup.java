/*
 * Declares the module's toolbar. Its annotations register four toolbar actions (run/stop, new
 * test, new scenario and report), each with a description and icon, plus an environments combo box
 * component. The class acts as both the action group and the toolbar component group. Storing and
 * ordering toolbar items is delegated to a DefaultToolbarComponentGroup that shares this group's
 * id.
 */
package com.eviware.loadui.ui.actions.toolbar;

import com.eviware.loadui.ui.actions.LoadEnvironmentsComboBoxComponent;
import com.eviware.loadui.ui.actions.project.NewLoadUITestAction;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.ready.ui.toolbar.DefaultToolbarComponentGroup;
import com.welvitro.ready.ui.toolbar.ToolbarComponentGroup;
import com.welvitro.ready.ui.toolbar.ToolbarComponentGroupConfiguration;
import com.welvitro.ready.ui.toolbar.ToolbarItem;

import java.util.SortedSet;

@ActionGroup( actions = {
		@ActionMapping( actionClass = RunAndStopLoadUITestAction.class, name = "Run", isToolbarAction = true, description = "Run load test", iconPath = "/start_toolbar_icon.png" ),
		@ActionMapping( actionClass = NewLoadUITestAction.class, name = "New", isToolbarAction = true, description = "Create new LoadUI NG test", iconPath = "/load_test_toolbar_icon.png" ),
		@ActionMapping( actionClass = NewLoadUITestScenarioAction.class, name = "New", isToolbarAction = true, description = "Add scenario to current LoadUI NG test", iconPath = "/scenario20px.png" ),
		@ActionMapping( actionClass = CreateLoadUITestReportAction.class, name = "Report", isToolbarAction = true, description = "Create a report for the latest run LoadUI NG test", iconPath = "/report_toolbar_icon.png" ) } )
@ToolbarComponentGroupConfiguration( components = { LoadEnvironmentsComboBoxComponent.class } )
public class LoadUIModuleToolbarActionGroup extends DefaultSoapUIActionGroup implements ToolbarComponentGroup {

	public static final int ENVIRONMENT_COMBO_BOX_INDEX = 6;
	// Field initialisers run after the superclass constructor, so getId() already returns the id
	// set in the constructor below.
	private DefaultToolbarComponentGroup defaultToolbarComponentGroup = new DefaultToolbarComponentGroup( getId() );

	public LoadUIModuleToolbarActionGroup() {
		// getToolbarGroupId and the delegate both take their value from getId(), so one id links
		// the action group and the toolbar component group.
		super( "LoadUIToolbarActions", "LoadUINGModuleToolBar" );
	}

	@Override
	public String getToolbarGroupId() {
		return getId();
	}

	@Override
	public SortedSet<ToolbarItem> getToolbarItems() {
		return defaultToolbarComponentGroup.getToolbarItems();
	}

	// Items added here are returned by getToolbarItems in the SortedSet order kept by the
	// delegate.
	public void addToolbarItem( ToolbarItem toolbarItem ) {
		defaultToolbarComponentGroup.addToolbarItem( toolbarItem );
	}
}
