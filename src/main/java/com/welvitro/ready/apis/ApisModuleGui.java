package com.welvitro.ready.apis;

import com.eviware.soapui.ready.ClassicModuleGui;
import com.eviware.soapui.ready.ClassicModulePanel;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.ui.ReadyApiUi;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * The APIs module's screen: the classic module panel over the workspace.
 */
public class ApisModuleGui extends ClassicModuleGui {
    private final Provider<ReadyApiUi> readyApiUi;
    private final LicenseManagerServiceFactory licenseManagerServiceFactory;

    @Inject
    public ApisModuleGui(Provider<ReadyApiUi> readyApiUi, LicenseManagerServiceFactory licenseManagerServiceFactory) {
        super(ApisModule.MODULE_LABEL, null);
        this.readyApiUi = readyApiUi;
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }

    @Override
    protected void initializeUI(JComponent rootComponent) {
        rootComponent.add(new ClassicModulePanel.Builder(getWorkspace())
                .withReadyApiUi(readyApiUi.get())
                .withLicenseManagerServiceFactory(licenseManagerServiceFactory)
                .build(), BorderLayout.CENTER);
    }

    @Override
    protected String getModuleId() {
        return ApisModule.ID;
    }
}
