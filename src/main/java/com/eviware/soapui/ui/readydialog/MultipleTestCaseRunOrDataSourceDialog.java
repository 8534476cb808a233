/*
 * Shows a modal confirmation dialog that offers two choices for a test suite: run the whole suite,
 * or add data sources to its test cases. The constructor builds a white content pane with a title
 * panel docked at the top and a group of two box selectors centred below it, then packs the
 * dialog. A listener on the selector group acts as soon as the selected value changes. The run
 * choice opens the suite's desktop panel, starts the run, shows its transaction log and hides the
 * dialog. The data choice hides the dialog and, if the suite has test cases, opens the multiple
 * data source dialog.
 */
package com.eviware.soapui.ui.readydialog;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.panels.testsuite.ProWsdlTestSuiteDesktopPanel;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.support.DialogSupport;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.ui.BoxSelector;
import com.welvitro.ready.ui.BoxSelectorGroup;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class MultipleTestCaseRunOrDataSourceDialog extends JDialog {

    private final static MessageSupport messages = MessageSupport.getMessages(MultipleTestCaseRunOrDataSourceDialog.class);
    private WsdlTestSuite testSuite;
    /**
     * May be null when the one-argument constructor is used; it is only handed on to the add-data
     * selector.
     */
    private final LicenseManagerService licenseManager;
    private BoxSelector<String> runTestSuiteSelector;
    private BoxSelector<String> addDataSourceSelector;


    /**
     * Delegates with a null license manager service.
     */
    public MultipleTestCaseRunOrDataSourceDialog(WsdlTestSuite testSuite) {
        this(testSuite, null);
    }

    public MultipleTestCaseRunOrDataSourceDialog(WsdlTestSuite testSuite, LicenseManagerService licenseManagerService) {
        this.testSuite = testSuite;
        this.licenseManager = licenseManagerService;
        // One growing, filling column and row, so the selector panel stretches to the pack size.
        JPanel panel = new JPanel(new MigLayout("", "grow,fill", "grow,fill"));
        setContentPane(panel);
        panel.setBackground(Color.white);
        setTitle("Confirmation");
        panel.add(createTitlePanel(), "dock north, gap 5 5 5 5");
        panel.add(createSelectorPanel(), "al center");
        setIconImages(SoapUI.getFrameIcons());
        setLocationRelativeTo(UISupport.getMainFrame());
        DialogSupport.addEscapeAction(this);
        // Modal, so a caller's setVisible(true) blocks until a choice or the escape action hides
        // the dialog.
        setModal(true);
        setResizable(false);
        pack();
        repaint();
    }

    private JPanel createSelectorPanel() {
        JPanel selectorPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 30, 0));
        runTestSuiteSelector = new BoxSelector<String>(
                messages.get("MultipleTestCaseRunOrDataSourceDialog.RunTestSuite.Label"),
                messages.get("MultipleTestCaseRunOrDataSourceDialog.RunTestSuite.Description"),
                messages.get("MultipleTestCaseRunOrDataSourceDialog.RunTestSuite.Action"));
        // Unlike the run selector, this one also gets the true flag, the license manager and this
        // dialog.
        addDataSourceSelector = new BoxSelector<String>(
                messages.get("MultipleTestCaseRunOrDataSourceDialog.AddData.Label"),
                messages.get("MultipleTestCaseRunOrDataSourceDialog.AddData.Description"),
                messages.get("MultipleTestCaseRunOrDataSourceDialog.AddData.Action"),
                true,
                licenseManager,
                this);
        // The listener goes on the group, not on each selector, so one handler sees every change
        // of selection.
        BoxSelectorGroup<String> boxSelectorGroup = new BoxSelectorGroup<String>(Arrays.asList(runTestSuiteSelector, addDataSourceSelector));

        boxSelectorGroup.addSelectedValueChangeListener(new BoxSelectorChange());
        selectorPanel.add(boxSelectorGroup);
        return selectorPanel;
    }

    private JPanel createTitlePanel() {
        JPanel titlPanel = new JPanel(new MigLayout("wrap", "[fill,grow]", "[fill,grow][fill,grow]"));
        titlPanel.setBackground(Color.white);
        JLabel label = new JLabel();
        // The HTML wrapper lets the JLabel draw the message text in the given colour.
        label.setText(new StringBuilder("<html><font color='#1270AA'>")
                .append(messages.get("MultipleTestCaseRunOrDataSourceDialog.DialogTitle.Description"))
                .append("</font></html>").toString());
        label.setFont(GlobalStyles.bigTitleFont());
        label.setHorizontalAlignment(SwingConstants.CENTER);
        titlPanel.add(label);

        label = new JLabel();
        label.setText(new StringBuilder("<html><font color='#686868'>")
                .append(messages.get("MultipleTestCaseRunOrDataSourceDialog.Dialog.Question"))
                .append("</font></html>").toString());
        label.setFont(GlobalStyles.subTitleFont());
        label.setHorizontalAlignment(SwingConstants.CENTER);
        titlPanel.add(label);
        return titlPanel;
    }

    private class BoxSelectorChange implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
            // The run selector is checked first, so it wins if both report selected.
            if (runTestSuiteSelector.isSelected()) {
                // The cast relies on selectAndShow returning the suite's pro desktop panel; any
                // other panel type throws ClassCastException.
                ProWsdlTestSuiteDesktopPanel panel = (ProWsdlTestSuiteDesktopPanel) UISupport.selectAndShow(testSuite);
                panel.runModelItem();
                panel.showSingleTransactionLog(null, testSuite);
                setVisible(false);
            } else if (addDataSourceSelector.isSelected()) {
                // The dialog is hidden before the next dialog opens, so the two modal dialogs are
                // not on screen together.
                setVisible(false);
                // With no test cases the dialog simply closes and nothing else opens.
                if (!testSuite.getTestCaseList().isEmpty()) {
                    UISupport.showDialog(new CreateMultipleDataSourceDialog(testSuite));
                }
            }
        }
    }
}
