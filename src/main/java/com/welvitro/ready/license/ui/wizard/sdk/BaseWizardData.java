package com.welvitro.ready.license.ui.wizard.sdk;

import org.slf4j.Logger;

/**
 * State that a wizard shares with its steps; the wizard sets its controller before any step is made.
 */
public class BaseWizardData {
    private final Logger log;
    private WizardController wizardController;

    public BaseWizardData(Logger log) {
        this.log = log;
    }

    public Logger getLog() {
        return log;
    }

    public WizardController getWizardController() {
        return wizardController;
    }

    void setWizardController(WizardController wizardController) {
        this.wizardController = wizardController;
    }
}
