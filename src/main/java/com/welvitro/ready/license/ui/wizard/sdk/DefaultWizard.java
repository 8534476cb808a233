package com.welvitro.ready.license.ui.wizard.sdk;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.UISupport;

import java.awt.Dialog;
import java.awt.Dimension;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * A modal wizard dialog: shows the start step of its step providers, goes on with Next to the step
 * that the current one names, back along the steps seen, and ends with Finish (true) or Cancel (false).
 */
public class DefaultWizard implements WizardController, Releasable {
    private final JDialog dialog;
    private final DefaultWizardView view;
    private final List<BaseWizardStepProvider> stepProviders = new ArrayList<>();
    private final Deque<WizardStep> previousSteps = new ArrayDeque<>();
    private WizardStep currentStep;
    private boolean hideDisabledBackButton;
    private boolean result;

    public DefaultWizard(Dialog owner, String title, Dimension minimumSize, BaseWizardData wizardData) {
        this(new JDialog(owner, title, true), minimumSize, wizardData);
    }

    public DefaultWizard(String title, Dimension minimumSize, BaseWizardData wizardData) {
        this(new JDialog(UISupport.getMainFrame(), title, true), minimumSize, wizardData);
    }

    private DefaultWizard(JDialog dialog, Dimension minimumSize, BaseWizardData wizardData) {
        this.dialog = dialog;
        wizardData.setWizardController(this);
        view = new DefaultWizardView(this::back, this::next, this::finish, this::cancel);
        dialog.setContentPane(view);
        dialog.setMinimumSize(minimumSize);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public void setHideDisabledBackButton(boolean hideDisabledBackButton) {
        this.hideDisabledBackButton = hideDisabledBackButton;
    }

    public void addStepProvider(BaseWizardStepProvider stepProvider) {
        stepProviders.add(stepProvider);
        stepProvider.createSteps(view);
    }

    /** Shows the wizard until it is finished or cancelled; true when finished. */
    public boolean execute() {
        result = false;
        currentStep = stepProviders.isEmpty() ? null : stepProviders.get(0).getStartStep();
        if (currentStep == null) {
            return false;
        }
        showStep(currentStep);
        dialog.pack();
        UISupport.centerDialog(dialog);
        dialog.setVisible(true);
        return result;
    }

    private WizardStep findStep(String stepId) {
        for (BaseWizardStepProvider stepProvider : stepProviders) {
            WizardStep step = stepProvider.getStep(stepId);
            if (step != null) {
                return step;
            }
        }
        return null;
    }

    private void showStep(WizardStep step) {
        currentStep = step;
        view.displayStep(step);
        view.updateShortLabels();
        updateButtons();
    }

    private void back() {
        if (!previousSteps.isEmpty()) {
            showStep(previousSteps.pop());
        }
    }

    private void next() {
        String id = currentStep.getId();
        WizardStep nextStep = findStep(currentStep.getNextStepId(id));
        if (nextStep != null && currentStep.commit(id)) {
            previousSteps.push(currentStep);
            showStep(nextStep);
        }
    }

    private void finish() {
        if (currentStep.commit(currentStep.getId())) {
            result = true;
            dialog.dispose();
        }
    }

    private void cancel() {
        dialog.dispose();
    }

    @Override
    public void updateButtons() {
        if (currentStep == null) {
            return;
        }
        String id = currentStep.getId();
        boolean backEnabled = !previousSteps.isEmpty();
        view.setBackEnabled(backEnabled);
        view.setBackVisible(backEnabled || !hideDisabledBackButton);
        view.setNextVisible(currentStep.isNextVisible(id));
        view.setNextEnabled(currentStep.isNextEnabled(id));
        view.setFinishVisible(currentStep.isFinishVisible(id));
        view.setFinishEnabled(currentStep.isFinishEnabled(id));
        view.updateButtons();
    }

    @Override
    public void setFinishEnabled(boolean enabled) {
        view.setFinishEnabled(enabled);
    }

    @Override
    public void setFinishText(String text) {
        view.setFinishText(text);
    }

    @Override
    public void release() {
        dialog.dispose();
    }
}
