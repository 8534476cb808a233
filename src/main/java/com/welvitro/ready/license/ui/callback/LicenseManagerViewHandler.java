/*
 * Callbacks the license UI uses to check server availability, show license views, buy a license
 * and close the dialog.
 */
package com.welvitro.ready.license.ui.callback;

import com.eviware.soapui.model.Releasable;

import java.util.concurrent.Future;

public interface LicenseManagerViewHandler extends Releasable {

    Future<Boolean> isServerAvailable();

    void showAddNewLicense();

    void releaseSlmLicense();

    void showCurrentLicense();

    void onBuyLicense();

    void closeMainDialog();
}
