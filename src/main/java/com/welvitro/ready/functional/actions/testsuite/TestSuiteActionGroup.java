/*
 * Declares the context menu for a WsdlTestSuite through @ActionGroup annotation entries, which set
 * the menu order, keystrokes, icons and separator blocks. The class body only supplies the group
 * id and display name to DefaultSoapUIActionGroup. The menu follows the test case group's pattern:
 * run, editor and enable toggle, then add or clone a test case, the command-line runner, load test
 * generation, rename and delete, reordering, and export and import.
 */
package com.welvitro.ready.functional.actions.testsuite;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.testsuite.AddNewTestCaseFromContextMenuAction;
import com.eviware.soapui.impl.wsdl.actions.testsuite.CloneTestSuiteAction;
import com.eviware.soapui.impl.wsdl.actions.testsuite.DeleteTestSuiteAction;
import com.eviware.soapui.impl.wsdl.actions.testsuite.ExportTestSuiteAction;
import com.eviware.soapui.impl.wsdl.actions.testsuite.ImportTestCaseAction;
import com.eviware.soapui.impl.wsdl.actions.testsuite.MoveTestSuiteDownAction;
import com.eviware.soapui.impl.wsdl.actions.testsuite.MoveTestSuiteUpAction;
import com.eviware.soapui.impl.wsdl.actions.testsuite.RenameTestSuiteAction;
import com.eviware.soapui.impl.wsdl.actions.testsuite.ToggleDisableTestSuiteAction;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.ready.functional.actions.toolbar.RunAction;

/**
 * TestSuiteTestRunnerAction has no import, so it resolves to the class in this package, the one
 * that records analytics, not to a library action. The load test entry is referenced by actionId
 * string instead of actionClass, so that action is looked up by the name
 * GenerateLoadUITestsTestSuiteAction. AddNewTestCaseFromContextMenuAction carries its own icon,
 * test_case.svg, and the shortcut menu N. The last block holds both export and import.
 */
@ActionGroup(
        actions = {
                @ActionMapping(actionClass = RunAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = ShowTestSuiteDesktopPanelAction.class,
                        name = "Show Test Suite Editor",
                        description = "Shows the Test Suite Editor for this Test Suite",
                        keyStroke = "ENTER"),
                @ActionMapping(actionClass = ToggleDisableTestSuiteAction.class, name = "Enable/Disable Test Suite"),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = AddNewTestCaseFromContextMenuAction.class,
                        keyStroke = "menu N",
                        iconPath = "/test_case.svg"),
                @ActionMapping(actionClass = CloneTestSuiteAction.class,
                        keyStroke = "F9"),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = TestSuiteTestRunnerAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionId = "GenerateLoadUITestsTestSuiteAction"),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = RenameTestSuiteAction.class, keyStroke = "F2"),
                @ActionMapping(actionClass = DeleteTestSuiteAction.class, keyStroke = "shift DELETE"),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = MoveTestSuiteUpAction.class, keyStroke = "menu UP"),
                @ActionMapping(actionClass = MoveTestSuiteDownAction.class, keyStroke = "menu DOWN"),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = ExportTestSuiteAction.class),
                @ActionMapping(actionClass = ImportTestCaseAction.class)
        },
        defaultTargetType = WsdlTestSuite.class
)
public class TestSuiteActionGroup extends DefaultSoapUIActionGroup<WsdlTestSuite> {

    // Registers the group under FunctionalModuleTopLevelTestSuiteActions, with the display name
    // Test Suite.
    public TestSuiteActionGroup() {
        super("FunctionalModuleTopLevelTestSuiteActions", "Test Suite");
    }

}
