package com.welvitro.readyapi.license.slm;

import com.welvitro.ready.license.SlmUrls;
import com.welvitro.ready.license.slm.DefaultLicenseTokenService;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.onprem.SlmOnPremOidcLicenseFlowParameters;
import com.welvitro.ready.license.slm.onprem.SlmOnPremUrlProvider;
import com.welvitro.ready.license.slm.onprem.clientcredentials.ClientCredentialsTokenService;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.auth.AuthTokenType;
import com.welvitro.ready.license.slm.tokens.client.FingerprintTokenDispatcher;
import com.welvitro.ready.license.slm.tokens.license.LicenseToken;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.models.SlmActivationInfo;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public sealed interface SlmActivationService permits SlmActivationService.AccessKeyService, SlmActivationService.ClientCredentialsService {
    static SlmActivationService of(final SlmActivationInfo slmActivationInfo) throws TokenException {
        if (StringUtils.isNotBlank(slmActivationInfo.getClientId()) && StringUtils.isNotBlank(slmActivationInfo.getClientSecret())) {
            return new ClientCredentialsService(slmActivationInfo, new ClientCredentialsTokenService());
        }
        return new AccessKeyService(slmActivationInfo);
    }

    void doPing(final SlmPing slmPing);
    Tokens getTokens(final DefaultLicenseTokenService licenseTokenService,
                     final LicenseModuleConfiguration licenseModuleConfiguration,
                     final FingerprintTokenDispatcher fingerprintTokenDispatcher) throws TokenException, IOException;

    final class AccessKeyService implements SlmActivationService {
        private final SlmActivationInfo slmActivationInfo;

        public AccessKeyService(final SlmActivationInfo slmActivationInfo) {
            this.slmActivationInfo = slmActivationInfo;
        }

        @Override
        public final void doPing(final SlmPing slmPing) {
            slmPing.startPeriodicLicenseFetch();
        }

        @Override
        public final Tokens getTokens(final DefaultLicenseTokenService licenseTokenService,
                                      final LicenseModuleConfiguration licenseModuleConfiguration,
                                      final FingerprintTokenDispatcher fingerprintTokenDispatcher) throws TokenException, IOException {
            final AuthToken authToken = AuthToken.createToken(slmActivationInfo.getAccessKey(), AuthTokenType.DESKTOP);
            final LicenseToken licenseToken = licenseTokenService.acquire(licenseModuleConfiguration.getLicensedModule().getSlmProductId(),
                    authToken, Objects.requireNonNull(fingerprintTokenDispatcher.getToken()));
            return new Tokens(authToken, licenseToken);
        }
    }

    final class ClientCredentialsService implements SlmActivationService {
        private final SlmActivationInfo slmActivationInfo;
        private final ClientCredentialsTokenService clientCredentialsTokenService;

        public ClientCredentialsService(final SlmActivationInfo slmActivationInfo, ClientCredentialsTokenService clientCredentialsTokenService) {
            this.slmActivationInfo = slmActivationInfo;
            this.clientCredentialsTokenService = clientCredentialsTokenService;
        }

        @Override
        public final void doPing(final SlmPing slmPing) {
            slmPing.startPeriodicLicenseFetchForClientCred();
        }

        @Override
        public final Tokens getTokens(final DefaultLicenseTokenService licenseTokenService,
                                      final LicenseModuleConfiguration licenseModuleConfiguration,
                                      final FingerprintTokenDispatcher fingerprintTokenDispatcher) throws TokenException, IOException {
             final String accessTokenValue = clientCredentialsTokenService.getAccessTokenFromClientCredentials(slmActivationInfo.getClientId(), slmActivationInfo.getClientSecret(),
                     new SlmOnPremUrlProvider(new SlmOnPremOidcLicenseFlowParameters(SlmUrls.getPortalEndpoint())));
             if (StringUtils.isBlank(accessTokenValue)) {
                 throw new InvalidLicenseTokenException("Access token could not be generated with client credentials");
             }
             final AuthToken authToken = AuthToken.createToken(accessTokenValue);
             final LicenseToken licenseToken = licenseTokenService.acquire(licenseModuleConfiguration.getLicensedModule().getSlmProductId(),
                     authToken, Objects.requireNonNull(fingerprintTokenDispatcher.getToken()));
             return new Tokens(authToken, licenseToken);
        }
    }

}
