package com.welvitro.soapui.ui.components.popupmenu;

import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The kinds of test step that can be added to the selected test case, one item each.
 */
public class AddTestStepPopupMenu extends JPopupMenu {
    public AddTestStepPopupMenu(ModelItem selectedItem) {
        if (!(selectedItem instanceof WsdlTestCase)) {
            return;
        }
        WsdlTestCase testCase = (WsdlTestCase) selectedItem;
        for (WsdlTestStepFactory factory : WsdlTestStepRegistry.getInstance().getFactories()) {
            JMenuItem item = new JMenuItem(factory.getTestStepName());
            item.setToolTipText(factory.getTestStepDescription());
            item.addActionListener(e -> UISupport.selectAndShow(
                    testCase.addTestStep(factory.getType(), factory.getTestStepName())));
            add(item);
        }
    }
}
