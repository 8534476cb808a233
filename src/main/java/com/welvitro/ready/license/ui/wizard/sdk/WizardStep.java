package com.welvitro.ready.license.ui.wizard.sdk;

import java.awt.Component;

/**
 * One page of a wizard. The button queries get the id of the step on screen.
 */
public interface WizardStep {
    String getId();

    Component getComponent();

    String getLabel();

    String getCaption();

    String getDescription();

    String getHelpText();

    String getHelpUrl();

    /** The step that Next leads to, or null when this is the last one. */
    String getNextStepId(String currentStepId);

    boolean isNextVisible(String currentStepId);

    boolean isNextEnabled(String currentStepId);

    boolean isFinishVisible(String currentStepId);

    boolean isFinishEnabled(String currentStepId);

    /** Called by Next and Finish; false keeps the wizard on the step. */
    boolean commit(String currentStepId);
}
