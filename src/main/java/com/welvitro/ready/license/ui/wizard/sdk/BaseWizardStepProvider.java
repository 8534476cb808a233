package com.welvitro.ready.license.ui.wizard.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the steps of a wizard and names the one it starts on.
 */
public abstract class BaseWizardStepProvider {
    protected final BaseWizardData wizardData;
    private final Map<String, WizardStep> steps = new LinkedHashMap<>();

    protected BaseWizardStepProvider(BaseWizardData wizardData) {
        this.wizardData = wizardData;
    }

    protected abstract String getStartStepId();

    public abstract void createSteps(WizardView wizard);

    protected void addStep(WizardStep step, WizardView wizard) {
        steps.put(step.getId(), step);
        wizard.addStep(step);
    }

    WizardStep getStep(String stepId) {
        return steps.get(stepId);
    }

    WizardStep getStartStep() {
        return steps.get(getStartStepId());
    }
}
