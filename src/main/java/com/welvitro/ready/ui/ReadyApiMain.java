package com.welvitro.ready.ui;

import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.SoapUIProCore;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.model.workspace.Workspace;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.multibindings.Multibinder;
import com.netflix.governator.guice.LifecycleInjector;
import com.netflix.governator.lifecycle.LifecycleManager;
import com.eviware.loadui.ui.LoadUIUIModule;
import com.welvitro.ready.apis.ApisModule;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.analytics.AnalyticsInitializer;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.core.utils.ReadyMetaDataProvider;
import com.welvitro.ready.db.DashboardDbModule;
import com.welvitro.ready.db.DbModule;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseModule;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.slm.saas.SlmSaasOidcLicenseFlowParameters;
import com.welvitro.ready.license.ui.LicenseReminder;
import com.welvitro.ready.license.ui.action.LicenseManagerAction;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;
import com.welvitro.ready.license.analytics.ReadyApiProductInfo;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.security.SecurityModule;
import com.welvitro.ready.starterpage.StarterPageModule;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.ui.migration.H2MigrationModule;
import com.welvitro.ready.ui.performance.ReadyApiGuiDriver;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;
import com.welvitro.servicev.ServiceVCoreModule;
import com.welvitro.servicev.server.VirtServerDiscoverer;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.List;

import javax.management.JMException;
import javax.management.ObjectName;

import liquibase.Scope;
import liquibase.ThreadLocalScopeManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the desktop program: the injector with the core, licence, database, virtualisation and
 * module bindings, the services that run from the start, the licence check, then the main window.
 */
public class ReadyApiMain {
    private static final Logger logger = LoggerFactory.getLogger(ReadyApiMain.class);
    static final LicensedModule[] LICENSED_MODULES = {LicensedModule.SoapUIPro, LicensedModule.LoadUI,
            LicensedModule.Secure, LicensedModule.ServiceV};
    static final String GUI_DRIVER_NAME = "com.welvitro.ready.ui.performance:type=ReadyApiGuiDriver";
    /** The setting that names the desktop's workspace file, the list of the projects it opens. */
    public static final String WORKSPACE_SETTING = ReadyApiMain.class.getSimpleName() + "@workspace-file";

    public static void main(String[] args) throws Exception {
        if (System.getProperty("soapui.home") == null) {
            System.setProperty("soapui.home", System.getProperty("user.dir"));
        }
        openWorkspace();
        // The modules whose screens build, in menu order.
        Injector injector = createInjector(Arrays.asList(
                new StarterPageModule(),
                new FunctionalModule(),
                new ApisModule(),
                new SecurityModule(),
                new LoadUIUIModule()));
        start(injector);
        injector.getInstance(ReadyApiUi.class).runReadyApi();
        registerGuiDriver(injector);
        startLicenseBootstrap(injector);
    }

    /**
     * Opens the workspace file of the settings (by default one in the user's home) before the
     * module screens that follow its projects are built.
     */
    static void openWorkspace() {
        SoapUI.setWorkspace(new WorkspaceImpl(SoapUI.getSettings().getString(WORKSPACE_SETTING,
                new File(System.getProperty("user.home"), "readyapi-workspace.xml").getPath())));
    }

    /**
     * Registers the GUI driver on the platform MBean server, so that another process can drive the
     * shown window through JMX; it runs load tests with the injected load-test helpers.
     */
    static void registerGuiDriver(Injector injector) throws JMException {
        ReadyApiGuiDriver.loadUITestUtils = injector.getInstance(LoadUITestUtils.class);
        ManagementFactory.getPlatformMBeanServer().registerMBean(new ReadyApiGuiDriver(), new ObjectName(GUI_DRIVER_NAME));
        ReadyApiGuiDriver.isRIALoaded = true;
    }

    /**
     * With the main frame set, the licence check opens the install wizard when no licence is
     * stored and the licence manager when one is refused; then the expiry reminders start.
     */
    static void startLicenseBootstrap(Injector injector) {
        // The refused-licence prompt looks the action up, so it must exist first.
        injector.getInstance(LicenseManagerAction.class);
        injector.getInstance(LicenseFacade.class).init(LicenseUserInterface.UI,
                LicenseSource.valueOf(new UserPreferences().getLicenseSource()), new SlmSaasOidcLicenseFlowParameters());
        new LicenseReminder().start();
    }

    static Injector createInjector(List<? extends ReadyApiModule> modules) {
        // The two databases' schema checks run on parallel threads as the injector is built;
        // Liquibase keeps one scope per thread.
        Scope.setScopeManager(new ThreadLocalScopeManager());
        // The old databases move into the new database directory before a database module opens it.
        Guice.createInjector(new H2MigrationModule());
        return LifecycleInjector.builder()
                .withBootstrapModule(new HeadlessLicenseInitializerModule(LICENSED_MODULES, ReadyApiProductInfo.class))
                .withModules(new ReadyApiCoreModule(), new DbModule(), new DashboardDbModule(),
                        new ServiceVCoreModule(), new LicenseModule(), new DesktopModule(modules))
                .build()
                .createInjector();
    }

    static void start(Injector injector) throws Exception {
        // The platform core of the desktop, which the GUI driver reads: its settings and action
        // registry are the program's from here on.
        new SoapUIProCore(injector, true, null, null);
        injector.getInstance(LifecycleManager.class).start();
        new AnnotatedActionRegistrar(injector).registerAll("com.welvitro", "com.eviware");
        injector.getInstance(AnalyticsInitializer.class);
        injector.getInstance(ReadyMetaDataProvider.class);
        injector.getInstance(VirtServerDiscoverer.class);
        if (!LicenseManagerServiceFactory.isValidLicensePresentForAtLeastOneModule(LICENSED_MODULES)) {
            // The licence screens open from the licence bootstrap once the window is shown; a
            // licence refused there ends the program.
            logger.warn("No valid licence is installed; the licensed modules stay locked.");
            System.err.println("No valid licence is installed; the licensed modules stay locked.");
        }
    }

    /**
     * The desktop's own bindings: the window, the workspace and the modules of the main window.
     */
    private static class DesktopModule extends AbstractModule {
        private final List<? extends ReadyApiModule> modules;

        DesktopModule(List<? extends ReadyApiModule> modules) {
            this.modules = modules;
        }

        @Override
        protected void configure() {
            bind(ReadyApiUi.class).to(SwingReadyApiUi.class);
            bind(Workspace.class).toProvider(SoapUI::getWorkspace);
            // The load module binds (and exposes) the static BeanInjector when it is in the list.
            if (modules.stream().noneMatch(LoadUIUIModule.class::isInstance))
                bind(BeanInjector.class).asEagerSingleton();
            Multibinder<ReadyApiModule> moduleBinder = Multibinder.newSetBinder(binder(), ReadyApiModule.class);
            for (ReadyApiModule module : modules) {
                install((Module) module);
                moduleBinder.addBinding().toInstance(module);
            }
        }
    }
}
