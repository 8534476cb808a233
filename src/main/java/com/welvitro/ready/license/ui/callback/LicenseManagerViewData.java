package com.welvitro.ready.license.ui.callback;

import com.welvitro.ready.license.ui.LicenseViewFactory;
import com.welvitro.ready.license.ui.action.BuyLicenseAction;

import java.awt.Dialog;

/**
 * Supplies the handler with its parent dialog, view factory, actions and close
 * hook.
 */
public interface LicenseManagerViewData {

    LicenseViewFactory getViewFactory();

    Dialog getParentDialog();

    BuyLicenseAction getBuyLicenseAction();

    Runnable getCloseHandler();
}
