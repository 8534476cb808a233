package com.welvitro.ready.license.ui.wizard.sdk;

import com.welvitro.ready.ui.swing.BuilderBasedPanel;

import java.awt.Component;

/**
 * A wizard step that is its own panel. By default it shows Next and Finish, both enabled, and
 * leads nowhere.
 */
public abstract class BaseStep<D extends BaseWizardData> extends BuilderBasedPanel implements WizardStep {
    protected final D wizardData;
    protected final WizardController wizardController;
    private final String stepId;
    private final String caption;

    protected BaseStep(String stepId, String caption, D wizardData) {
        this.stepId = stepId;
        this.caption = caption;
        this.wizardData = wizardData;
        this.wizardController = wizardData.getWizardController();
    }

    protected boolean isStepId(String id) {
        return stepId.equals(id);
    }

    @Override
    public String getId() {
        return stepId;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public String getLabel() {
        return caption;
    }

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getHelpText() {
        return null;
    }

    @Override
    public String getHelpUrl() {
        return null;
    }

    @Override
    public String getNextStepId(String currentStepId) {
        return null;
    }

    @Override
    public boolean isNextVisible(String currentStepId) {
        return true;
    }

    @Override
    public boolean isNextEnabled(String currentStepId) {
        return getNextStepId(currentStepId) != null;
    }

    @Override
    public boolean isFinishVisible(String currentStepId) {
        return true;
    }

    @Override
    public boolean isFinishEnabled(String currentStepId) {
        return true;
    }

    @Override
    public boolean commit(String currentStepId) {
        return true;
    }
}
