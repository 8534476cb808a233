/*
 * Swing action that opens the license manager when a licensed feature is used without a license.
 * Static helpers let callers without a reference reuse it. Pro and ServiceV validity is compared
 * before and after the dialog to decide whether to ask the user to reopen editors.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;

import java.awt.event.ActionEvent;

import javax.annotation.Nullable;
import javax.swing.AbstractAction;

public class EnterMissingLicenseAction extends AbstractAction {

    private LicenseManagerAction licenseManagerAction;
    private LicenseManagerServiceFactory licenseManagerServiceFactory;
    /**
     * Set by the first constructed instance and never replaced. The static helpers dereference it,
     * so one instance must be built and have its setters injected before they are called.
     */
    private static EnterMissingLicenseAction instance;

    public EnterMissingLicenseAction() {
        super("This feature requires a license. Click to update license.");
        if(instance == null){
            instance = this;
        }
    }

    @Inject
    public void setLicenseManagerAction(LicenseManagerAction licenseManagerAction) {
        this.licenseManagerAction = licenseManagerAction;
    }

    @Inject
    public void setLicenseServiceFactory(LicenseManagerServiceFactory licenseManagerServiceFactory) {
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        showLicensePrompt(true, null);
    }

    public static EnterMissingLicenseAction getInstance(){
        return instance;
    }

    public static boolean perform(){
        return instance.showLicensePrompt(true, null);
    }

    /**
     * Skips the dialog when any module already has a valid license and returns true. Otherwise it
     * opens the dialog, then checks again and returns the new state.
     */
    public static boolean promptForLicenseIfNotPresent(LicensedModule licensedModule){
        boolean hasNoValidLicense = !LicenseManagerServiceFactory.isValidLicensePresentForAtLeastOneModule(licensedModule);
        if( hasNoValidLicense) {
            instance.showLicensePrompt(true, licensedModule);
            return LicenseManagerServiceFactory.isValidLicensePresentForAtLeastOneModule(licensedModule);
        }
        return true;
    }

    public static boolean performWithoutReopenMessage(){
        return instance.showLicensePrompt(false, null);
    }

    /**
     * The returned value shows validity before the dialog, not after it. So a license added in the
     * dialog returns false, while the reopen message may still appear.
     */
    private boolean showLicensePrompt(boolean showReopenMessage, @Nullable LicensedModule licensedModule) {
        boolean isProLicenseValidBefore = isProLicenseValid();
        boolean isServiceVLicenseValidBefore = isServiceVLicenseValid();

        licenseManagerAction.perform(null, licensedModule);

        // For example, if Pro is invalid before the dialog and valid after it, this is true even
        // when ServiceV never changed.
        boolean isLicenseAdded = (!isProLicenseValidBefore && isProLicenseValid()) ||
                (!isServiceVLicenseValidBefore && isServiceVLicenseValid());

        if(isLicenseAdded && showReopenMessage){
            UISupport.showInfoMessage("Please reopen editors/windows requiring license to active");
        }

        return isProLicenseValidBefore || isServiceVLicenseValidBefore;
    }

    private boolean isServiceVLicenseValid() {
        return licenseManagerServiceFactory.getLicenseManagerServiceForModule(LicensedModule.ServiceV).isLicenseValid();
    }

    private boolean isProLicenseValid() {
        return licenseManagerServiceFactory.getLicenseManagerServiceForModule(LicensedModule.SoapUIPro).isLicenseValid();
    }
}
