package com.welvitro.ready.license.ui.wizard.sdk;

/**
 * What a wizard shows: its steps, their labels and the buttons.
 */
public interface WizardView {
    void addStep(WizardStep step);

    void displayStep(WizardStep step);

    void updateShortLabels();

    void updateButtons();

    boolean isBackVisible();

    void setBackVisible(boolean visible);

    boolean isNextVisible();

    void setNextVisible(boolean visible);

    boolean isFinishVisible();

    void setFinishVisible(boolean visible);

    boolean isBackEnabled();

    void setBackEnabled(boolean enabled);

    boolean isNextEnabled();

    void setNextEnabled(boolean enabled);

    boolean isFinishEnabled();

    void setFinishEnabled(boolean enabled);

    void setNextDefault(boolean nextDefault);

    void setFinishDefault(boolean finishDefault);

    void setFinishText(String text);
}
