/*
 * Configures the Swing desktop UI as a single injected instance. It supplies the builder that lays
 * out the modules and picks which module opens at launch or when nothing is licensed. It also maps
 * the functional, load and virtualization module ids to their intro screens and license managers.
 * Module ids are compared by string equality, and any other id gets null from both lookups.
 */
package com.welvitro.ready.ui.swing;

import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.onboarding.IntroScreen;
import com.eviware.soapui.support.onboarding.LoadUIIntroScreen;
import com.eviware.soapui.support.onboarding.OnBoarding;
import com.eviware.soapui.support.onboarding.ServiceVIntroScreen;
import com.eviware.soapui.support.onboarding.SoapUIIntroScreen;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.apis.ApisModule;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.dashboard.DashboardServices;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.starterpage.StarterPageModule;
import com.welvitro.ready.ui.ModuleLicenseMapper;
import com.welvitro.ready.ui.actions.file.ExitAction;
import com.welvitro.ready.ui.actions.file.QuickCreateFunctionalTestAction;
import com.welvitro.ready.ui.actions.file.QuickCreateLoadTestAction;
import com.welvitro.ready.ui.actions.file.QuickCreateVirtAction;
import com.welvitro.ready.ui.toolbar.ReadyApiToolbarBuilder;
import com.welvitro.servicev.SvpModule;

@Singleton
public class SwingReadyApiUi extends CommonSwingReadyApiUi {

  @Inject
  public SwingReadyApiUi(
      ProductInfo productInfo,
      ReadyApiDisplayDispatcher displayDispatcher,
      ReadyApiToolbarBuilder readyApiToolbarBuilder,
      ExitAction exitAction,
      ModuleLicenseMapper licenseMapper) {
    super(productInfo, displayDispatcher, readyApiToolbarBuilder, exitAction, licenseMapper);
  }

  /**
   * Hands the dispatcher, toolbar builder and license mapper taken by the constructor, together
   * with the inherited module list and workspace, to a new builder.
   */
  protected CommonUiBuilder createUiBuilder() {
    return new ReadyApiUiBuilder(modules, displayDispatcher, workspace,
        readyApiToolbarBuilder, licenseMapper);
  }

  @Override
  protected void selectDefaultModule() {
    String id = getDefaultModuleId();

    // If the default module is SOAPUI_NG and the starter-page setting is false or unset (read with
    // a false default), the setting is switched to true before activation. So that setting is
    // always on once this module is picked at launch.
    if (ModuleType.SOAPUI_NG.getId().equals(id) && !ApplicationEnvironment.getSettings()
        .getBoolean(UISettings.SHOW_SOAPUI_STARTER_PAGE_ON_LAUNCH, false)) {
      ApplicationEnvironment.getSettings()
          .setBoolean(UISettings.SHOW_SOAPUI_STARTER_PAGE_ON_LAUNCH, true);
    }
    displayDispatcher.activateModuleWithId(id);
  }

  @Override
  protected void showNonLicensedModule() {
    // Fallback when no module is licensed: the starter page if the dashboard is enabled, otherwise
    // the APIs module.
    String stringToShow = DashboardServices.isDashboardEnabled() ?
        StarterPageModule.STARTER_PAGE_MODULE_ID : ApisModule.ID;
    displayDispatcher.activateModuleWithId(stringToShow);
  }

  @Override
  protected IntroScreen getIntroScreen(ReadyApiModule module, boolean licensed) {
    if (module.getId().equals(FunctionalModule.ID)) {
      // Only the functional intro screen receives the licensed flag. The load and virtualization
      // screens are always built with false, and the virtualization screen gets no tutorial.
      return new SoapUIIntroScreen(licensed, new QuickCreateFunctionalTestAction(), OnBoarding.MAIN_TUTORIAL);
    }
    if (module.getId().equals(LoadUIUIModule.ID)) {
      return new LoadUIIntroScreen(false, new QuickCreateLoadTestAction(), OnBoarding.LOAD_TUTORIAL);
    }
    if (module.getId().equals(SvpModule.ID)) {
      return new ServiceVIntroScreen(false, new QuickCreateVirtAction(), null);
    }
    return null;
  }

  @Override
  protected LicenseManagerService getLicenseManagerService(ReadyApiModule module) {
    // Each branch maps one module id to a LicensedModule constant, for example LoadUIUIModule.ID
    // to LoadUI. Unmatched ids return null, so callers must cope with having no license manager.
    LicenseService licenseService = LicenseManagerServiceFactory.getInstance();
    if (module.getId().equals(FunctionalModule.ID)) {
      return licenseService.getLicenseManager(LicensedModule.SoapUIPro);
    }
    if (module.getId().equals(LoadUIUIModule.ID)) {
      return licenseService.getLicenseManager(LicensedModule.LoadUI);
    }
    if (module.getId().equals(SvpModule.ID)) {
      return licenseService.getLicenseManager(LicensedModule.ServiceV);
    }
    return null;
  }
}
