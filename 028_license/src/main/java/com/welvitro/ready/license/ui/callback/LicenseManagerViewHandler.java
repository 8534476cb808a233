package com.welvitro.ready.license.ui.callback;

import com.eviware.soapui.model.Releasable;
import com.welvitro.ready.license.protection.LicensedModule;

import java.util.concurrent.Future;

/**
 * Callbacks that license views use to reach their host. Extends Releasable so the host can free
 * the view the handler currently shows.
 */
public interface LicenseManagerViewHandler extends Releasable {

    Future<Boolean> isServerAvailable();

    void showExport();

    void onCheckin();

    void onCheckout();

    void onUpdateLicense();

    void onDeactivateLicense();

    void onActivateTrial();

    void showAddNewLicense();

    void acquireUblLicense();

    void releaseUblLicense();

    void showAddNewLicenseForModule(final String reason);

    void showAddNewLicenseForModule(final String reason, LicensedModule licensedModule);

    void showCurrentLicense();

    void onBuyLicense();

    void checkForRenewal();

    void closeMainDialog();
}
