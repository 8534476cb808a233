// Stand-in for the functional-test platform's step-by-step wizard (no part holds the platform): a modal
// dialog that shows its steps one after another beside the list of their labels. Opened as a branch
// of a BranchingDialog, whose choice is step 0, so its own steps count from 1.
package com.eviware.soapui.ui.readydialog;

import com.eviware.soapui.support.UISupport;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class StepByStepDialog extends JDialog {
    private final List<SimpleDialogStep> steps = new ArrayList<>();
    private final DefaultListModel<String> labels = new DefaultListModel<>();
    private final JList<String> labelList = new JList<>(labels);
    private final CardLayout cards = new CardLayout();
    private final JPanel stepsPanel = new JPanel(cards);
    private final JButton backButton = new JButton("Back");
    private final JButton nextButton = new JButton("Next");
    private int current;
    private boolean finished;

    public StepByStepDialog(String title, String description, String helpLinkText, String helpUrl) {
        super(UISupport.getMainFrame(), title, true);
        JPanel header = new JPanel(new BorderLayout());
        header.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
        header.add(new JLabel(description), BorderLayout.CENTER);
        header.add(UISupport.createLabelLink(helpUrl, helpLinkText), BorderLayout.EAST);
        labelList.setEnabled(false);
        labelList.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dispose());
        backButton.addActionListener(e -> showStep(current - 1));
        nextButton.addActionListener(e -> next());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(cancelButton);
        getContentPane().add(header, BorderLayout.NORTH);
        getContentPane().add(labelList, BorderLayout.WEST);
        getContentPane().add(stepsPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    public void addStep(String label, SimpleDialogStep step) {
        step.setParentDialog(this);
        stepsPanel.add(step, String.valueOf(steps.size()));
        steps.add(step);
        labels.addElement(label);
    }

    /** A label in the list of steps that stands for no step of this dialog. */
    public void addFictiveStepLabel(String label) {
        labels.addElement(label);
    }

    /** Step 0 is the branch choice of the dialog that opened this one. */
    public SimpleDialogStep getStepAtIndex(int index) {
        return steps.get(index - 1);
    }

    public SimpleDialogStep getCurrentStep() {
        return steps.isEmpty() ? null : steps.get(current);
    }

    /** Moves on from the current step when it agrees; after the last step the dialog closes. */
    public void next() {
        SimpleDialogStep step = getCurrentStep();
        if (step != null && !step.actionAfterStep()) {
            return;
        }
        if (step != null && step.isProceed() && current < steps.size() - 1) {
            showStep(current + 1);
        } else {
            finished = true;
            dispose();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && !isDisplayable()) {
            showStep(0);
            pack();
            UISupport.centerDialog(this);
        }
        super.setVisible(visible);
    }

    private void showStep(int index) {
        current = index;
        cards.show(stepsPanel, String.valueOf(index));
        labelList.setSelectedIndex(index);
        backButton.setEnabled(index > 0);
        SimpleDialogStep step = getCurrentStep();
        nextButton.setText(step != null && step.isProceed() && index < steps.size() - 1 ? "Next" : "Finish");
    }
}
