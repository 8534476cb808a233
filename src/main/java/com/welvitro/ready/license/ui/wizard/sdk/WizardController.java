package com.welvitro.ready.license.ui.wizard.sdk;

/**
 * What a step may ask of the running wizard.
 */
public interface WizardController {
    /** Asks the current step again which buttons to show. */
    void updateButtons();

    void setFinishEnabled(boolean enabled);

    void setFinishText(String text);
}
