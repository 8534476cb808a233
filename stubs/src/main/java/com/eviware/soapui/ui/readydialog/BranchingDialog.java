// Stand-in for the functional-test platform's branching wizard (no part holds the platform): a modal
// dialog that offers its branches as buttons; Next closes it and opens the chosen branch's
// StepByStepDialog.
package com.eviware.soapui.ui.readydialog;

import com.eviware.soapui.support.UISupport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

public class BranchingDialog extends JDialog {
    private final String description;
    private final String helpLinkText;
    private final String helpUrl;
    private final Map<AbstractButton, StepByStepDialog> branches = new LinkedHashMap<>();
    private final ButtonGroup branchGroup = new ButtonGroup();
    private final JButton nextButton = new JButton("Next");
    private JPanel branchLabelPanel;
    private boolean okResult;

    public BranchingDialog(String title, String description, String helpLinkText, String helpUrl) {
        super(UISupport.getMainFrame(), title, true);
        this.description = description;
        this.helpLinkText = helpLinkText;
        this.helpUrl = helpUrl;
        nextButton.setEnabled(false);
        nextButton.addActionListener(e -> showBranch());
    }

    public void addBranch(String caption, String description, StepByStepDialog branchDialog) {
        JToggleButton button = new JToggleButton("<html><b>" + caption + "</b><br>" + description + "</html>");
        button.setName(caption);
        button.addActionListener(e -> nextButton.setEnabled(true));
        branchGroup.add(button);
        branches.put(button, branchDialog);
    }

    protected JComponent buildContent() {
        JPanel content = new JPanel(new MigLayout("wrap", "8[grow,fill]8"));
        content.add(new JLabel(description));
        content.add(createBranchLabelPanel());
        return content;
    }

    /** The panel of the branch buttons; the dialog has one, which moves to where it is added last. */
    protected JPanel createBranchLabelPanel() {
        if (branchLabelPanel == null) {
            branchLabelPanel = new JPanel(new MigLayout("wrap", "0[grow,fill]0"));
            branches.keySet().forEach(branchLabelPanel::add);
        }
        return branchLabelPanel;
    }

    public JButton getNextButton() {
        return nextButton;
    }

    public AbstractButton getSelectedBranchButton() {
        for (AbstractButton button : branches.keySet()) {
            if (button.isSelected()) {
                return button;
            }
        }
        return null;
    }

    /** Closes this dialog and opens the chosen branch. */
    protected void showBranch() {
        AbstractButton selected = getSelectedBranchButton();
        if (selected != null) {
            closeWithOkResult();
            UISupport.showDialog(branches.get(selected));
        }
    }

    protected void closeWithOkResult() {
        okResult = true;
        dispose();
    }

    public boolean isOkResult() {
        return okResult;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && !isDisplayable()) {
            JButton cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(e -> dispose());
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(UISupport.createLabelLink(helpUrl, helpLinkText));
            buttons.add(nextButton);
            buttons.add(cancelButton);
            JComponent content = buildContent();
            content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            getContentPane().add(content, BorderLayout.CENTER);
            getContentPane().add(buttons, BorderLayout.SOUTH);
            pack();
            UISupport.centerDialog(this);
        }
        super.setVisible(visible);
    }
}
