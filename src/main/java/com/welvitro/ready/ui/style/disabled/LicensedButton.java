package com.welvitro.ready.ui.style.disabled;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A toolbar button that works only while its licence is valid. Without a licence it stays
 * disabled, and a click on it runs the tooltip callback (which offers a trial).
 */
public class LicensedButton extends JButton {
    private LicenseValidator licenseValidator;
    private Runnable tooltipCallbackAction;

    public LicensedButton(Action action) {
        super(action);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!isLicenseValid() && tooltipCallbackAction != null) {
                    tooltipCallbackAction.run();
                }
            }
        });
    }

    public void setLicenseValidator(LicenseValidator licenseValidator) {
        this.licenseValidator = licenseValidator;
    }

    public void setTooltipCallbackAction(Runnable tooltipCallbackAction) {
        this.tooltipCallbackAction = tooltipCallbackAction;
    }

    private boolean isLicenseValid() {
        return licenseValidator == null || licenseValidator.isValid();
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled() && isLicenseValid();
    }
}
