/*
 * Sets up usage tracking when the object is built by injection. It gives the manager a five-thread
 * pool with renamed threads. It then uses a setting and a system property to choose between
 * registering providers at once, asking the user or doing nothing. Registering adds two fixed
 * provider factories, adds a log-file factory when asked, and records a session start. The opt-out
 * setting holds the major version at which the user declined, so the prompt comes back only after
 * a major-version change.
 */
package com.welvitro.ready.core.analytics;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.plugins.Version;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.impl.GoogleAnalyticsProviderFactory;
import com.welvitro.analytics.impl.KeenIOProviderFactory;
import com.welvitro.ready.core.constants.ReadyApiVersion;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.analytics.ReadyApiProductInfo;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.SwingUtilities;

public class AnalyticsInitializer {
    public static final String READYAPI_DISABLE_ANALYTICS = "readyapi.disableAnalytics";

    private final AnalyticsManager analyticsManager;
    private ReadyApiProductInfo productInfo;
    private static final String GOOGLE_ANALYTICS_TRACKING_ID = "YOUR_GOOGLE_ANALYTICS_TRACKING_ID";
    private String readyApiVersion;

    @Inject
    public AnalyticsInitializer(AnalyticsManager analyticsManager,
                                ReadyApiProductInfo productInfo,
                                @ReadyApiVersion String readyApiVersion) {
        this.analyticsManager = analyticsManager;
        this.productInfo = productInfo;
        this.readyApiVersion = readyApiVersion;
    }

    /**
     * Guice calls injectable methods after the constructor, so the fields are already set when
     * this runs.
     */
    @Inject
    public void initializeAnalytics() {
        analyticsManager.setExecutorService(Executors.newFixedThreadPool(5, new ThreadFactory() {
            private ThreadFactory defaultFactory = Executors.defaultThreadFactory();
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = defaultFactory.newThread(runnable);
                // Drops the pool-number prefix of the default name and puts the analytics prefix
                // before the thread part, so pool-3-thread-2 ends with thread-2.
                thread.setName(thread.getName().replaceAll("pool-\\d+-", "smartbear-analytics-"));
                return thread;
            }
        }));

        final Settings settings = SoapUI.getSettings();
        // Either the setting or the property disables analytics, with or without a screen; only
        // the prompt needs one. The setting defaults to disabled outside the command line, so a
        // fresh GUI install takes the prompt path.
        if (settings.getBoolean(UISettings.DISABLE_ANALYTICS, !SoapUI.isCommandLine()) ||
           Boolean.valueOf(System.getProperty(READYAPI_DISABLE_ANALYTICS))){
            // With no recorded opt-out the default gives major 0, which differs from any nonzero
            // current major and so leads to the prompt.
            Version optOutVersion = Version.fromString(settings.getString(UISettings.ANALYTICS_OPT_OUT_VERSION, "0.0.0"));
            Version currentVersion = Version.fromString(readyApiVersion);
            // The prompt appears when the majors differ and a screen is available; e.g. declined
            // at 3 with current 3.x gives no prompt, while current 4.x does.
            if (optOutVersion.getMajorVersion() != currentVersion.getMajorVersion() && !SoapUI.isCommandLine()
                    && !UISupport.isHeadless()) {

                // The dialog runs later on the Swing event thread, so this method returns before
                // the user answers, and providers may be registered after startup.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        boolean analytics = UISupport.confirm("Do you want to help us improve Ready! API by sending usage statistics?","Ready! API Usage Statistics");
                        Settings settings = SoapUI.getSettings();
                        // The answer is saved both ways, so after a yes later starts register at
                        // once unless the system property still disables analytics.
                        SoapUI.getSettings().setBoolean(UISettings.DISABLE_ANALYTICS, !analytics);
                        if (analytics){
                            registerAnalyticsProviders();
                        } else {
                            // Only the major number is stored, which is what the comparison above
                            // reads back.
                            settings.setString(UISettings.ANALYTICS_OPT_OUT_VERSION,
                                    String.valueOf(Version.fromString(readyApiVersion).getMajorVersion()));
                        }
                    }
                });
            }
        } else {
            registerAnalyticsProviders();
        }
    }

    private void registerAnalyticsProviders() {
        analyticsManager.registerAnalyticsProviderFactory(new GoogleAnalyticsProviderFactory(productInfo, GOOGLE_ANALYTICS_TRACKING_ID));
        analyticsManager.registerAnalyticsProviderFactory(new KeenIOProviderFactory(productInfo, ReadyApiLicenseAnalytics.KEEN_PROJECT_ID, ReadyApiLicenseAnalytics.KEEN_IO_WRITE_KEY, ReadyApiLicenseAnalytics.KEEN_IO_READ_KEY, true, false));

        String filename = System.getProperty("readyapi.analytics.log");
        // The log-file factory is added only when the property is set and has content.
        if(StringUtils.hasContent(filename)) {
            analyticsManager.registerAnalyticsProviderFactory(new LogAnalyticsProviderFactory(filename));
        }

        // Runs last, so the session start is recorded after every factory has been registered.
        analyticsManager.trackSessionStart("ReadyApiUi");
    }
}
