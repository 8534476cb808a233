// Stand-in for the functional-test platform's menu helpers (no part holds the platform).
package com.eviware.soapui.model.util;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStep;

import javax.swing.JMenu;
import java.awt.Component;

public class MenuUtil {
    /** The add and insert test step submenus are enabled only for a test case or a test step. */
    public static void updateAddInsertTestStepMenu(JMenu menu, ModelItem modelItem) {
        boolean canAddStep = modelItem instanceof TestCase || modelItem instanceof TestStep;
        for (Component component : menu.getMenuComponents()) {
            if (component instanceof JMenu && (((JMenu) component).getText().startsWith("Add")
                    || ((JMenu) component).getText().startsWith("Insert"))) {
                component.setEnabled(canAddStep);
            }
        }
    }
}
