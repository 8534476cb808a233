package com.welvitro.ready.license.ui.callback;

import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.action.CheckForRenewalAction;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.proxy.ProtectionProxyHandler;
import com.welvitro.ready.license.ui.LicenseViewFactory;

import java.awt.Dialog;
import java.util.concurrent.Future;

/**
 * Supplies the handler with its parent dialog, view factory, proxy handler, actions and close
 * hook.
 */
public interface LicenseManagerViewData {

    ProtectionProxyHandler getProtectionProxyHandler();

    LicenseViewFactory getViewFactory();

    Dialog getParentDialog();

    StartTrialAction getStartTrialAction();

    BuyLicenseAction getBuyLicenseAction();

    CheckForRenewalAction getCheckForRenewalAction();

    Runnable getCloseHandler();

    /**
     * Future that resolves to whether the license server is available.
     */
    Future<Boolean> getServerAvailableFuture();
}
