/*
 * Keeps the module's Case, Step and Request menus in line with the selected model item, extending
 * ReadyApiModuleMenu. On each update it rebuilds the Step or Case menu for a test step or test
 * case and lets the base class apply its own state. It then enables or disables whole menus and
 * relabels the enable/disable entries of the suite, case and step menus to match each item's
 * disabled flag. Menus and entries are found by id and by display text, so changing a menu id or a
 * label text makes a lookup come back empty. A module selection disables the Request menu.
 */
package com.welvitro.ready.functional.view;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.testsuite.ToggleDisableTestSuiteAction;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.util.MenuUtil;
import com.eviware.soapui.ready.ReadyApiModuleMenu;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.welvitro.ready.core.event.ModuleSelectedMessage;
import com.welvitro.ready.ui.swinginvoke.SwingInvoke;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import net.engio.mbassy.listener.Handler;

public class FunctionalModuleMenu extends ReadyApiModuleMenu {
    /**
     * The suite menu name and the suite toggle labels and tooltips are resolved from the message
     * bundle keyed by ToggleDisableTestSuiteAction.
     */
    private static final MessageSupport TEST_SUITE_MESSAGES = MessageSupport.getMessages(ToggleDisableTestSuiteAction.class);

    public FunctionalModuleMenu(SoapUIDesktop desktop) {
        super(desktop);
    }

    @Override
    protected void enableMenuItemsForCurrentModelItem() {
        // For a test case this is the Case menu; for anything else, including null, it is the Step
        // menu. It is only rebuilt below when the item is a step or a case.
        JMenu menu = getMenuToRemove();

        ModelItem currentModelItem = getCurrentModelItem();

        if (isTestStep(currentModelItem) || isTestCase(currentModelItem)) {
            menu.removeAll();

            // The action group id picked here decides which top-level actions refill the cleared
            // menu. The add/insert test step entries are then updated for the same item.
            buildMenu(menu, (isTestCase(currentModelItem) ? "FunctionalModuleTopLevelTestCaseActions"
                    : "FunctionalModuleTopLevelTestStepActions"));

            MenuUtil.updateAddInsertTestStepMenu(menu, currentModelItem);

            // The menu's children were just replaced, so it is revalidated and repainted to show
            // the new entries.
            menu.revalidate();
            menu.repaint();
        }

        // The base class runs after the rebuild, so whatever state it sets applies to the fresh
        // menu items.
        super.enableMenuItemsForCurrentModelItem();

        // For a test step only the labels are refreshed. The Step, Case and Request menus keep the
        // state the base class left them in.
        if (isTestStep(currentModelItem)) {
            setToggleDisable();
            return;
        }

        // This point is reached for suites, requests, other items and null. The Step menu is
        // disabled, and the Case menu is disabled unless the item is a test case, in which case it
        // is enabled.
        if (!isTestStep(currentModelItem))
            disableMenuItems("Step");
        if (!isTestCase(currentModelItem))
            disableMenuItems("Case");

        if (isTestCase(currentModelItem)) {
            enableMenuItems("Case");
        }

        // The Request menu follows the item type. For example, a selected request enables it,
        // while a test suite or null disables it.
        if (isRequest(currentModelItem)) {
            enableMenuItems("Request");
        } else {
            disableMenuItems("Request");
        }

        setToggleDisable();
    }

    /**
     * Uses the same rule as the rebuild: Case for a test case, Step otherwise.
     */
    private JMenu getMenuToRemove() {
        ModelItem currentModelItem = getCurrentModelItem();
        return getMenu(isTestCase(currentModelItem) ? "Case"
                : "Step");
    }

    @Handler
    @SwingInvoke(async = true)
    public void handleModuleSelection(ModuleSelectedMessage moduleSelectedMessage) {
        // Runs asynchronously on the Swing thread after a module switch, so the Request entries
        // stay disabled until the next update for a request enables them.
        disableMenuItems("Request");
    }

    /**
     * Sets the enabled state of the direct children of a submenu only. Components that are not
     * menus are left to the caller, and deeper levels are not reached.
     */
    private void disableEnableMenuSubItems(Component component, boolean bEnable) {
        if (component instanceof JMenu) {
            for (Component curComponent : ((JMenu) component).getMenuComponents()) {
                curComponent.setEnabled(bEnable);
            }
        }

        return;
    }

    /**
     * Disables every entry of the menu with this id, and for submenus their direct children as
     * well. enableMenuItems mirrors this with true.
     */
    private void disableMenuItems(String menuId) {
        JMenu menu = getMenu(menuId);
        for (Component component : menu.getMenuComponents()) {
            disableEnableMenuSubItems(component, false);
            component.setEnabled(false);
        }
    }

    /**
     * Walks up from the selected item. A step relabels its own toggle, its case's and that case's
     * suite's; a case relabels its own and its suite's; a suite only its own. The casts require
     * the Wsdl implementations.
     */
    private void setToggleDisable() {
        ModelItem currentModelItem = getCurrentModelItem();
        if (isTestSuite(currentModelItem)) {
            toggleSuiteMenu((WsdlTestSuite) currentModelItem);
        } else if (isTestCase(currentModelItem)) {
            toggleCaseMenu((WsdlTestCase) currentModelItem);
            toggleSuiteMenu(((WsdlTestCase) currentModelItem).getTestSuite());
        } else if (isTestStep(currentModelItem)) {
            toggleStepMenu((WsdlTestStep) currentModelItem);
            toggleCaseMenu(((WsdlTestStep) currentModelItem).getTestCase());
            toggleSuiteMenu(((WsdlTestStep) currentModelItem).getTestCase().getTestSuite());
        }
    }

    private void enableMenuItems(String menuId) {
        JMenu menu = getMenu(menuId);
        for (Component component : menu.getMenuComponents()) {
            disableEnableMenuSubItems(component, true);
            component.setEnabled(true);
        }
    }

    @Override
    protected ActionList buildActionsForActionGroup(String actionGroup) {
        // For a test step, the step's own actions, built with an empty group name, are appended to
        // the group's list.
        ActionList actions = super.buildActionsForActionGroup(actionGroup);

        ModelItem currentModelItem = getCurrentModelItem();
        if (currentModelItem != null && isTestStep(currentModelItem)) {
            ActionList testStepSpecificActions = ActionListBuilder.buildActions(currentModelItem, "", true);
            actions.addActions(testStepSpecificActions);
        }
        return actions;
    }

    /**
     * Checks the runtime class, so any implementation of TestStep counts; null yields false. The
     * three checks below follow the same pattern.
     */
    private boolean isTestStep(ModelItem currentModelItem) {
        if (currentModelItem != null
                && TestStep.class.isAssignableFrom(currentModelItem.getClass())) {
            return true;
        }

        return false;
    }

    private boolean isTestCase(ModelItem currentModelItem) {
        if (currentModelItem != null
                && TestCase.class.isAssignableFrom(currentModelItem.getClass())) {
            return true;
        }

        return false;
    }

    private boolean isTestSuite(ModelItem currentModelItem) {
        if (currentModelItem != null
                && TestSuite.class.isAssignableFrom(currentModelItem.getClass())) {
            return true;
        }

        return false;
    }

    private boolean isRequest(ModelItem currentModelItem) {
        if (currentModelItem != null
                && Request.class.isAssignableFrom(currentModelItem.getClass())) {
            return true;
        }

        return false;
    }

    /**
     * Returns the first entry of the named menu whose text equals any of the three labels, or
     * null. The labels cover both toggle states and a neutral text, so the entry is found whatever
     * it currently shows. Separators and other non-item components are skipped.
     */
    private JMenuItem getMenuItemByContext(String menu, String menuText1, String menuText2, String menuText3) {
        JMenu getMenuItem = getMenu(menu);
        for (Component component : getMenuItem.getMenuComponents()) {
            if (component instanceof JMenuItem) {
                JMenuItem menuItem = (JMenuItem) component;
                String text = menuItem.getText();
                if (text.equals(menuText1) || text.equals(menuText2) || text.equals(menuText3)) {
                    return menuItem;
                }
            }
        }

        return null;
    }

    /**
     * If no matching entry exists, nothing changes. The label offers the opposite of the current
     * state: a disabled suite gets the enable text and description, an enabled one the disable
     * text.
     */
    private void toggleSuiteMenu(WsdlTestSuite testSuite) {
        JMenuItem getMenuItem = getMenuItemByContext(TEST_SUITE_MESSAGES.get("MainMenu.SuiteMenu.Name"),
                TEST_SUITE_MESSAGES.get("ToggleDisableTestSuiteAction.EnableTestSuite.Action.Name"),
                TEST_SUITE_MESSAGES.get("ToggleDisableTestSuiteAction.DisableTestSuite.Action.Name"),
                TEST_SUITE_MESSAGES.get("EnableDisable.TestSuiteAction.Name"));
        if (getMenuItem == null) {
            return;
        }

        if (testSuite.isDisabled()) {
            getMenuItem.setText(TEST_SUITE_MESSAGES.get("ToggleDisableTestSuiteAction.EnableTestSuite.Action.Name"));
            getMenuItem.setToolTipText(TEST_SUITE_MESSAGES.get("ToggleDisableTestSuiteAction.EnableTestSuite.Action.Description"));
        } else {
            getMenuItem.setText(TEST_SUITE_MESSAGES.get("ToggleDisableTestSuiteAction.DisableTestSuite.Action.Name"));
            getMenuItem.setToolTipText(TEST_SUITE_MESSAGES.get("ToggleDisableTestSuiteAction.Disable.TestSuite.Action.Description"));
        }
    }

    /**
     * Unlike the suite menu, the Case menu is matched by its id and literal English labels; the
     * offered action is the opposite of the case's disabled flag.
     */
    private void toggleCaseMenu(WsdlTestCase testCase) {
        JMenuItem getMenuItem = getMenuItemByContext("Case",
                "Enable Test Case", "Disable Test Case",
                "Enable/Disable Test Case");
        if (getMenuItem == null) {
            return;
        }

        if (testCase.isDisabled()) {
            getMenuItem.setText("Enable Test Case");
            getMenuItem.setToolTipText("Enables this Test Case");
        } else {
            getMenuItem.setText("Disable Test Case");
            getMenuItem.setToolTipText("Disables this Test Case");
        }
    }

    private void toggleStepMenu(WsdlTestStep testStep) {
        JMenuItem getMenuItem = getMenuItemByContext("Step",
                "Enable Test Step", "Disable Test Step",
                "Enable/Disable Test Step");
        if (getMenuItem == null) {
            return;
        }

        if (testStep.isDisabled()) {
            getMenuItem.setText("Enable Test Step");
            getMenuItem.setToolTipText("Enables this Test Step");
        } else {
            getMenuItem.setText("Disable Test Step");
            getMenuItem.setToolTipText("Disables this Test Step");
        }
    }

}
