package com.welvitro.ready.functional.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * The toolbar's environment selector lists the environments of the selected item's project and
 * makes the chosen one active.
 */
public class EnvironmentsComboBoxTest {

    @Test
    public void selectsTheActiveEnvironmentOfTheSelectedItemsProject() {
        WsdlProjectPro project = new WsdlProjectPro();
        project.getConfig().addNewEnvironment().setName("Dev");
        project.getConfig().addNewEnvironment().setName("Test");
        WsdlTestCase testCase = project.addNewTestSuite("Suite").addNewTestCase("Case");
        SoapUIEnvironmentsComboBoxComponent component = new SoapUIEnvironmentsComboBoxComponent();
        @SuppressWarnings("unchecked")
        JComboBox<String> comboBox = (JComboBox<String>) ((JPanel) component.getComponent()).getComponent(0);

        ReadyApiCoreModule.getEventBus().post(new ModelItemSelectionMessage(testCase, null));
        assertEquals(2, comboBox.getItemCount());
        assertEquals("Dev", comboBox.getSelectedItem());
        assertTrue(comboBox.isEnabled());

        comboBox.setSelectedItem("Test");
        assertEquals("Test", project.getActiveEnvironmentName());

        ReadyApiCoreModule.getEventBus().post(new ModelItemSelectionMessage(null, null));
        assertEquals(0, comboBox.getItemCount());
        assertFalse(comboBox.isEnabled());
    }
}
