/*
 * Defines the functional module's toolbar. @ActionGroup registers Run, Save, New, Report and a
 * load test launcher as toolbar actions, each restricted to certain selected item types and
 * ordered by an index constant. @ToolbarComponentGroupConfiguration names two custom Swing
 * components for the same toolbar. As a ToolbarComponentGroup, the class hands storage and
 * ordering of added ToolbarItems to a DefaultToolbarComponentGroup created with this group's id.
 */
package com.welvitro.ready.functional.actions.toolbar;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.project.SaveProjectFromToolbarAction;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.ready.apis.toolbar.FunctionalAuthAndSecurityToolbarComponent;
import com.welvitro.ready.ui.toolbar.DefaultToolbarComponentGroup;
import com.welvitro.ready.ui.toolbar.ToolbarComponentGroup;
import com.welvitro.ready.ui.toolbar.ToolbarComponentGroupConfiguration;
import com.welvitro.ready.ui.toolbar.ToolbarItem;

import java.util.SortedSet;

/**
 * Save is the one entry filtered by exclusion, showing for every selection except a Workspace. The
 * others list the types they apply to. The load test entry reuses
 * FunctionalToolbarNewAction.NAME_NEW, so its name is New as well. The Report entry's
 * forModelItems list is narrower than the set of types CreateSoapUITestReportAction enables itself
 * for.
 */
@ActionGroup(
    actions = {
        @ActionMapping(
            actionClass = RunFromToolbarAction.class,
            name = "Run",
            isToolbarAction = true,
            forModelItems = {FunctionalModelItem.class, TestSuite.class, TestCase.class, TestStep.class},
            toolbarIndex = FunctionalModuleToolbarActionGroup.RUN_ACTION_INDEX,
            description = "Run Project/Test Suite/Test Case/Test Step",
            iconPath = "/run.svg"
        ),
        @ActionMapping(
            actionClass = SaveProjectFromToolbarAction.class,
            name = "Save",
            isToolbarAction = true,
            exceptForModelItems = Workspace.class,
            toolbarIndex = FunctionalModuleToolbarActionGroup.SAVE_ACTION_INDEX,
            iconPath = "/save.svg"
        ),
        @ActionMapping(
            actionClass = FunctionalToolbarNewAction.class,
            name = FunctionalToolbarNewAction.NAME_NEW,
            isToolbarAction = true,
            toolbarIndex = FunctionalModuleToolbarActionGroup.NEW_ACTION_INDEX,
            forModelItems = {WorkspaceImpl.class, FunctionalModelItem.class, WsdlTestSuite.class},
            iconPath = "/add_sienna.svg"
        ),
        @ActionMapping(
            actionClass = CreateSoapUITestReportAction.class,
            name = "Report",
            isToolbarAction = true,
            toolbarIndex = FunctionalModuleToolbarActionGroup.CREATE_REPORT_ACTION_INDEX,
            forModelItems = {FunctionalModelItem.class, WsdlTestSuite.class, TestCase.class},
            iconPath = "/report_sienna.svg"
        ),
        @ActionMapping(
            actionClass = LaunchLoadUIToolbarAction.class,
            name = FunctionalToolbarNewAction.NAME_NEW,
            isToolbarAction = true,
            forModelItems = TestCase.class,
            toolbarIndex = FunctionalModuleToolbarActionGroup.LAUNCH_LOADUI_ACTION_INDEX,
            description = "Create new load test",
            iconPath = "/load_test_sienna.svg"
        )
    }
)

@ToolbarComponentGroupConfiguration(
    components = {
        AddNewTestStepToolbarComponent.class,
        FunctionalAuthAndSecurityToolbarComponent.class
    }
)

public class FunctionalModuleToolbarActionGroup extends DefaultSoapUIActionGroup implements ToolbarComponentGroup {

  // These values feed annotation attributes, which Java requires to be compile-time constants.
  // That is why they are static final ints and not computed.
  public static final int RUN_ACTION_INDEX = 0;
  public static final int SAVE_ACTION_INDEX = 1;
  public static final int NEW_ACTION_INDEX = 2;
  public static final int CREATE_REPORT_ACTION_INDEX = 3;
  public static final int LAUNCH_LOADUI_ACTION_INDEX = 4;

  // Field initializers run after the super constructor call, so getId() here already returns
  // FunctionModuleToolbarActions, the id passed below.
  private DefaultToolbarComponentGroup defaultToolbarComponentGroup = new DefaultToolbarComponentGroup(getId());

  // This id also serves as the toolbar group id returned by getToolbarGroupId.
  public FunctionalModuleToolbarActionGroup() {
    super("FunctionModuleToolbarActions", "FunctionalModuleToolBar");
  }

  @Override
  public String getToolbarGroupId() {
    return getId();
  }

  // Returns the delegate's set, so items come back in the order that
  // DefaultToolbarComponentGroup's SortedSet defines.
  @Override
  public SortedSet<ToolbarItem> getToolbarItems() {
    return defaultToolbarComponentGroup.getToolbarItems();
  }

  @Override
  public void addToolbarItem(final ToolbarItem toolbarItem) {
    defaultToolbarComponentGroup.addToolbarItem(toolbarItem);
  }

}
