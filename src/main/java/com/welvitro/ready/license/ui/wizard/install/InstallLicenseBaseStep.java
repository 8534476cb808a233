/*
 * Base for the install-license wizard steps: it passes the step id, caption and shared wizard data
 * to the generic step base, keeps a display label, and gives every subclass the same activation
 * help link and text.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.welvitro.ready.license.ui.wizard.sdk.BaseStep;

public abstract class InstallLicenseBaseStep extends BaseStep<InstallLicenseWizardData> {
    private final String label;

    public InstallLicenseBaseStep( String stepId, String caption, String label, InstallLicenseWizardData data ) {
        super( stepId, caption, data );
        this.label = label;
    }

    /**
     * No-op here, so a step that does not override it adds no content of its own.
     */
    protected void build() {
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getHelpUrl() {
        return "/_in-product/activate.html";
    }

    @Override
    public String getHelpText() {
        return "Learn about license activation";
    }
}
