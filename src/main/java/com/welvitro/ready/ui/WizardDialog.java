package com.welvitro.ready.ui;

import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.UISupport;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A modal wizard of steps that share one context. Next asks the current step to proceed; the
 * last step's proceed finishes the wizard.
 */
public class WizardDialog extends JDialog {
    private final List<WizardStepPanel> steps;
    private final CardLayout cards = new CardLayout();
    private final JPanel stepsPanel = new JPanel(cards);
    private final JLabel stepLabel = new JLabel();
    private final JButton backButton = new JButton("Back");
    private final JButton nextButton = new JButton("Next");
    private String finishButtonText = "Finish";
    private int current;
    private boolean finished;

    public WizardDialog(String title, String subtitle, Dimension size, List<? extends WizardStepPanel> steps,
                        String helpLinkText, String helpUrl) {
        super(UISupport.getMainFrame(), title, true);
        this.steps = new ArrayList<>(steps);
        Map<String, Object> context = new HashMap<>();
        for (int i = 0; i < this.steps.size(); i++) {
            WizardStepPanel step = this.steps.get(i);
            step.setContext(context);
            step.setReadinessListener(this::updateButtons);
            stepsPanel.add(step, String.valueOf(i));
        }
        JPanel header = new JPanel(new BorderLayout());
        header.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
        header.add(new JLabel("<html><b>" + subtitle + "</b></html>"), BorderLayout.NORTH);
        header.add(stepLabel, BorderLayout.SOUTH);

        JButton helpButton = new JButton(helpLinkText);
        helpButton.setBorderPainted(false);
        helpButton.addActionListener(e -> SoapUITools.openURL(helpUrl));
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dispose());
        backButton.addActionListener(e -> show(current - 1));
        nextButton.addActionListener(e -> next());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(helpButton);
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(cancelButton);

        getContentPane().add(header, BorderLayout.NORTH);
        getContentPane().add(stepsPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(size);
        show(0);
    }

    public void setFinishButtonText(String finishButtonText) {
        this.finishButtonText = finishButtonText;
        updateButtons();
    }

    /**
     * Moves on from the current step when it agrees; after the last step the wizard closes.
     */
    public void next() {
        if (!steps.get(current).proceed()) {
            return;
        }
        if (current == steps.size() - 1) {
            finished = true;
            dispose();
        } else {
            show(current + 1);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public WizardStepPanel getCurrentStep() {
        return steps.get(current);
    }

    private void show(int index) {
        current = index;
        cards.show(stepsPanel, String.valueOf(index));
        stepLabel.setText(String.format("Step %d of %d: %s", index + 1, steps.size(), steps.get(index).getStepName()));
        updateButtons();
    }

    private void updateButtons() {
        backButton.setEnabled(current > 0);
        nextButton.setText(current == steps.size() - 1 ? finishButtonText : "Next");
        nextButton.setEnabled(steps.get(current).isReadyToProceed());
    }
}
