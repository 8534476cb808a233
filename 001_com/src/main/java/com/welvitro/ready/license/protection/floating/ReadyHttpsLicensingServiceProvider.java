/*
 * Registers an HTTP licensing-service provider with the licensing library's factory, using the
 * first server connection config from a launcher config, and builds the service the provider hands
 * out. registerProvider keeps that config in a static field and passes its name, address, login,
 * password and default flag to the factory. When a service is needed, createLicensingServiceImpl
 * merges the provider's stored attributes with per-call ones. It then asks getHttpLicensingService
 * for a lazily created, cached ReadyLicensingServiceImpl whose address gets ":443" appended when
 * it contains no colon.
 */
package com.welvitro.ready.license.protection.floating;

import com.jp.protection.pub.launch.LicensingServerConnectionConfig;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.http.HttpLicensingService;
import com.jp.protection.pub.pro.lserver.http.HttpLicensingServiceProvider;

import dev.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ReadyHttpsLicensingServiceProvider extends HttpLicensingServiceProvider {
    /**
     * Static, so it is shared by every provider instance; when a later launcher config has no
     * configs array, the value from an earlier call is kept and registered again.
     */
    private static LicensingServerConnectionConfig config;
    private static final String colon = ":";
    private static final String defaultPort = ":443";

    public static void registerProvider(ProtectionLauncherConfig aProtectionLauncherConfig) {
        LicensingServerConnectionConfig[] configs = aProtectionLauncherConfig.getLicensingServerConnectionConfigs();
        if (configs != null) {
            config = configs[0];
        }
        if (config == null) {
            return;
        }

        LicensingServiceProviderFactory.getInstance().registerProvider(config.getName(),
                ReadyHttpsLicensingServiceProvider.class,
                config.getAddress(),
                config.getLogin(),
                config.getPassword(), config.isDefault());
    }

    /**
     * Keeps the address it was built with and passes getLicense straight to the parent
     * implementation.
     */
    static public class ReadyLicensingServiceImpl extends HttpLicensingService {

        private String licenseServerAddress;

        public ReadyLicensingServiceImpl(String licenseServerAddress) {
            super(licenseServerAddress);
            this.licenseServerAddress = licenseServerAddress;
        }

        @Override
        public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request lsRequest, Map moreAttributes) {
            return super.getLicense(lsRequest, moreAttributes);
        }
    }

    public HttpLicensingService getHttpLicensingService() {
        // Built once per provider instance and reused, so a later change to fAddress does not
        // reach the cached service.
        if (fHttpLicensingService == null) {
            String address = fAddress;
            if (address.indexOf(colon) == -1) {
                address = address + defaultPort;
            }
            fHttpLicensingService = new ReadyLicensingServiceImpl(address);
        }

        return fHttpLicensingService;
    }

    @Override
    protected LicensingService createLicensingServiceImpl(Map attributes) {
        try {
            if (StringUtils.noValue(fAddress)) {
                throw new IllegalStateException("Licensing Server address is not specified");
            }
            // Provider-level attributes go in first so that per-call attributes with the same key
            // override them.
            Map attributeMap = new HashMap();
            attributeMap.putAll(fAttributes);
            if (attributes != null) {
                attributeMap.putAll(attributes);
            }

            HttpLicensingService httpLicensingService = getHttpLicensingService();

            httpLicensingService.createLicensingService(attributeMap);

            return httpLicensingService;
        } catch (Exception ex) {
            throw new RuntimeException("Failed to create HTTPS service for floating license server.", ex);
        }
    }

}
