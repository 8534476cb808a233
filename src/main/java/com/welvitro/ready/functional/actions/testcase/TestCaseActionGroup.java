/*
 * Declares the context menu for a WsdlTestCase as an annotation-driven action group. The
 * @ActionGroup list fixes which actions appear, their order, their keystrokes and icons, and where
 * SEPARATOR entries split them into blocks. The class body only passes a group id and display name
 * to DefaultSoapUIActionGroup. From top to bottom the menu runs through these blocks: run; editor,
 * enable toggle and options; a nested Add Step group; security test; clone and clear; the
 * command-line runner; rename and delete; reordering; and export.
 */
package com.welvitro.ready.functional.actions.testcase;

import com.eviware.soapui.impl.wsdl.actions.iface.tools.soapui.TestCaseTestRunnerAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.ClearTestCaseAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.DeleteTestCaseFromContextMenuAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.ExportTestCaseAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.MoveTestCaseDownAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.MoveTestCaseUpAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.ProCloneTestCaseAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.RenameTestCaseAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.TestCaseOptionsAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.ToggleDisableTestCaseAction;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.ready.functional.AddNewSecurityTestAction;
import com.welvitro.ready.functional.actions.toolbar.RunAction;

/**
 * Array order is menu order. SEPARATOR entries name no action and only divide the list. The GROUP
 * entry inserts whatever is registered under the id WsdlTestCaseAddStepActions as a submenu called
 * Add Step, so its contents are not listed here. Entries without a name, such as
 * RenameTestCaseAction, carry only a class and an optional keystroke, so their label comes from
 * the action class itself. defaultTargetType ties every entry to a WsdlTestCase target.
 */
@ActionGroup(
        actions = {
                @ActionMapping(actionClass = RunAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = ShowTestCaseDesktopPanelAction.class,
                        name = "Show Test Case Editor",
                        description = "Shows the Test Case Editor for this Test Case",
                        keyStroke = "ENTER"),
                @ActionMapping(actionClass = ToggleDisableTestCaseAction.class, name = "Enable/Disable Test Case"),
                @ActionMapping(actionClass = TestCaseOptionsAction.class,
                        keyStroke = "menu shift O",
                        iconPath = "/options.svg"),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(groupId = "WsdlTestCaseAddStepActions", name = "Add Step", type = ActionMapping.Type.GROUP),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = AddNewSecurityTestAction.class, keyStroke = "menu S"),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = ProCloneTestCaseAction.class, keyStroke = "F9"),
                @ActionMapping(actionClass = ClearTestCaseAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = TestCaseTestRunnerAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = RenameTestCaseAction.class, keyStroke = "F2"),
                @ActionMapping(actionClass = DeleteTestCaseFromContextMenuAction.class, keyStroke = "shift DELETE"),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = MoveTestCaseUpAction.class, keyStroke = "menu UP"),
                @ActionMapping(actionClass = MoveTestCaseDownAction.class, keyStroke = "menu DOWN"),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = ExportTestCaseAction.class)
        },
        defaultTargetType = WsdlTestCase.class
)
public class TestCaseActionGroup extends DefaultSoapUIActionGroup<WsdlTestCase> {

    // The first argument is the group id, FunctionalModuleTopLevelTestCaseActions, which keeps it
    // apart from the suite group's FunctionalModuleTopLevelTestSuiteActions. The second is the
    // display name.
    public TestCaseActionGroup() {
        super("FunctionalModuleTopLevelTestCaseActions", "TestCase");
    }

}
