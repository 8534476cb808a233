/*
 * Builds a license expiration reminder email and hands it to the system mail client. When the
 * client cannot be opened, it shows the body in a dialog instead. The body has one line per
 * expiring license, followed by a store link whose trial flag and current license number come from
 * the first list entry.
 */
package com.welvitro.ready.license.ui.action;

import com.eviware.soapui.impl.support.HttpUtils;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.LicenseExpirationStruct;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.EmailClientErrorPopupDialog;
import com.welvitro.ready.license.util.LicenseUtil;

import java.util.List;

import javax.annotation.Nullable;

public class ComposeEmailAction extends AbstractSoapUIAction {
    public ComposeEmailAction() {
        super("ComposeEmailAction", "ComposeEmailAction");
    }


    @Override
    public void perform(@Nullable ModelItem target, Object licensesToDaysLeftObject) {
        // Anything other than a List, including null, is ignored with no feedback. The elements
        // are cast to LicenseExpirationStruct, so a list holding another type fails inside the
        // loop.
        if (!(licensesToDaysLeftObject instanceof List)) {
            return;
        }
        List<LicenseExpirationStruct> expiringLicenses = (List<LicenseExpirationStruct>) licensesToDaysLeftObject;
        final String subject = ReadyApiCoreModule.READY_API_NAME + " License Expiration Reminder";
        StringBuilder stringBuilder = new StringBuilder();
        for (LicenseExpirationStruct licenseExpirationStruct : expiringLicenses) {
            stringBuilder.append("The ReadyAPI ").append(licenseExpirationStruct.isProfessional() ? "Pro" : "Trial")
                    .append(" license for ").append(licenseExpirationStruct.getLicensedModule().getModernName());
            // Negative days left means the license has already expired. A license with -3 days
            // reads "has expired", 1 day reads "will expire in 1 day.", and 0 or 5 days use the
            // plural "days.".
            if (licenseExpirationStruct.getDaysLeft() < 0) {
                stringBuilder.append(" has expired\n");
            } else {
                stringBuilder.append(" will expire in ").append(licenseExpirationStruct.getDaysLeft()).append(licenseExpirationStruct.getDaysLeft() == 1 ? " day.\n" : " days.\n");
            }
        }
        stringBuilder.append("You can purchase a license here: ");
        stringBuilder.append(getStoreUrl(expiringLicenses));
        stringBuilder.append("\n");
        final String body = stringBuilder.toString();
        // The returned flag decides whether the fallback runs; the dialog receives the same body
        // text.
        final boolean wasSent = SoapUITools.openEmailClient(subject, body);
        if (!wasSent) {
            showEmailErrorDialog(body);
        }
    }

    protected void showEmailErrorDialog(final String body){
        // Runs the dialog on the event dispatch thread, and waits for it when called from another
        // thread.
        UISupport.invokeAndWaitIfNotInEDT(new Runnable() {
            @Override
            public void run() {
                UISupport.showDialog(new EmailClientErrorPopupDialog(body));
            }
        });
    }

    /**
     * Only the first entry sets the Pro flag and the license number, while every entry adds its
     * module. Example: [Pro license for X with id N, trial for Y] gives the store link for X and Y
     * with trial flag false, followed by currentLicenseNumber set to N, URL-encoded as UTF-8.
     */
    protected String getStoreUrl(List<LicenseExpirationStruct> expiringLicenses) {
        boolean isPro = false;
        String currentLicenseNumber = "";
        LicensedModule[] licensedModules = new LicensedModule[expiringLicenses.size()];
        for (int i = 0; i < expiringLicenses.size(); i++) {
            LicenseExpirationStruct licenseExpirationStruct = expiringLicenses.get(i);
            if (i == 0) {
                isPro = licenseExpirationStruct.isProfessional();
                currentLicenseNumber = licenseExpirationStruct.getLicenseId();
            }
            licensedModules[i] = licenseExpirationStruct.getLicensedModule();
        }
        return LicenseUtil.getStoreLinkForModules(!isPro, licensedModules) +
                (currentLicenseNumber != null ? "&currentLicenseNumber=" + HttpUtils.urlEncodeWithUtf8(currentLicenseNumber) : "");

    }
}
