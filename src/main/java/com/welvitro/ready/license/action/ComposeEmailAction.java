/*
 * Writes a license-expiration reminder for a list of LicenseExpirationStruct and opens it in the
 * user's email client. The email ends with a store link built from the same list. If no client
 * opens, the text is shown in a dialog so it can still be copied.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.impl.support.HttpUtils;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.license.LicenseExpirationStruct;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.EmailClientErrorPopupDialog;
import com.welvitro.ready.license.util.LicenseUtil;

import java.util.List;

public class ComposeEmailAction extends AbstractSoapUIAction {

    public ComposeEmailAction() {
        super("ComposeEmailAction", "ComposeEmailAction");
    }

    public void perform(ModelItem target, Object param) {
        // Any parameter that is not a List, including null, makes this do nothing. The list's
        // element types are not checked before use.
        if (!(param instanceof List)) {
            return;
        }

        List<LicenseExpirationStruct> structs = (List<LicenseExpirationStruct>) param;

        String subject = "Ready! API License Expiration Reminder";
        StringBuilder emailBuilder = new StringBuilder();
        for (LicenseExpirationStruct struct : structs) {
            emailBuilder.append("The Ready! API ").append(struct.isProfessional() ? "Pro" : "Trial").append(" license for ").append(struct.getLicensedModule().getModernName());
            // Negative days read "has expired". Zero reads "will expire in 0 days.", and only
            // exactly 1 uses the singular "day.".
            if (struct.getDaysLeft() < 0) {
                emailBuilder.append(" has expired").append("\n");
            } else {
                emailBuilder.append(" will expire in ").append(struct.getDaysLeft()).append(struct.getDaysLeft() == 1 ? " day." : " days.").append("\n");
            }
        }
        emailBuilder.append("You can purchase a license here: ");
        emailBuilder.append(getStoreUrl(structs));
        emailBuilder.append("\n");

        final String message = emailBuilder.toString();
        if (!SoapUITools.openEmailClient(subject, message)) {
            showEmailErrorDialog(message);
        }
    }

    protected void showEmailErrorDialog(final String message) {
        // Blocks until the dialog is handed to the Swing event thread, or runs directly when
        // already on it.
        UISupport.invokeAndWaitIfNotInEDT(new Runnable() {
            public void run() {
                UISupport.showDialog(new EmailClientErrorPopupDialog(message));
            }
        });
    }

    /**
     * Only the first struct decides the professional flag and license number, while every struct
     * adds its module. For example, [Pro module A, Trial module B] builds a professional link for
     * A and B with A's license id. An empty list gives a non-professional link with no modules.
     */
    protected String getStoreUrl(List<LicenseExpirationStruct> structs) {
        boolean professional = false;
        String licenseNumber = "";
        LicensedModule[] modules = new LicensedModule[structs.size()];
        for (int i = 0; i < structs.size(); i++) {
            final LicenseExpirationStruct s = structs.get(i);
            if (i == 0) {
                professional = s.isProfessional();
                licenseNumber = s.getLicenseId();
            }
            modules[i] = s.getLicensedModule();
        }

        return LicenseUtil.getStoreLinkForModules(professional, modules) +
                (licenseNumber != null ? "&currentLicenseNumber=" + HttpUtils.urlEncodeWithUtf8(licenseNumber) : "");
    }
}
