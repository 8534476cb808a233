/*
 * Opens the web store for the module given as the action parameter. It adds the current license
 * number when one exists and then shortens the renewal check interval for a while. Whether the
 * link targets the Pro or the trial path depends on the module's current license state.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.support.HttpUtils;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.ready.RenewalCheckService;
import com.welvitro.ready.core.utils.TimeSpan;
import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.util.ReadyTools;

import java.util.concurrent.TimeUnit;

public class BuyLicenseAction extends AbstractSoapUIAction {
    private final LicenseManagerServiceFactory licenseManagerServiceFactory;

    @Inject
    public BuyLicenseAction(LicenseManagerServiceFactory licenseManagerServiceFactory) {
        super("BuyLicenseAction", "BuyLicenseAction");
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }

    @Override
    public void perform(ModelItem target, Object param) {
        Analytics.trackAction(ReadyApiActions.BUY_LICENSE_ACTION);
        // The parameter must be a LicensedModule. Any other type throws ClassCastException.
        LicensedModule licensedModule = (LicensedModule) param;
        final LicenseInfo licenseInfo = licenseManagerServiceFactory.getLicenseManagerServiceForModule(licensedModule).getLicenseInfo();
        LicenseManagerService licenseManagerServiceForModule = licenseManagerServiceFactory.getLicenseManagerServiceForModule(licensedModule);
        // && binds tighter than ||, so this is Pro when the license is valid and professional, or
        // when a Pro license expired recently, even if the license is invalid.
        final boolean isPro = licenseManagerServiceForModule.isLicenseValid()
                && licenseManagerServiceForModule.getLicenseInfo().isProfessionalLicense()
                || licenseManagerServiceForModule.hasProExpiredRecently();
        // The first argument is the inverse of isPro.
        String storeLink = LicenseUtil.getStoreLinkForModules(!isPro, licensedModule);
        // Without license info nothing is added. Otherwise the id is URL-encoded as UTF-8 and
        // added as a query parameter, so the URL must already contain a query.
        storeLink += licenseInfo == null ? "" : "&currentLicenseNumber=" + HttpUtils.urlEncodeWithUtf8(licenseInfo.getLicenseId());
        ReadyTools.openURL(storeLink);

        // The renewal check is scheduled only when an existing license could be renewed.
        if (licenseInfo != null) {
            scheduleRenewalCheck();
        }
    }

    /**
     * Runs on the shared thread pool. It waits 60 seconds, then sets a temporary interval on the
     * renewal service for five minutes. An interrupt only ends the wait early, and the interval is
     * still set.
     */
    private void scheduleRenewalCheck() {
        SoapUI.getThreadPool().submit(new Runnable() {
                 public void run() {
                     try {
                         TimeUnit.SECONDS.sleep( 60 );
                     } catch (InterruptedException e) {
                     }

                     RenewalCheckService.getInstance().setTemporaryCheckInterval(60, new TimeSpan(5, TimeUnit.MINUTES));
                 }
             }
        );
    }
}
