/*
 * Supplies the single offline license flow to the license registry. The constructor registers the
 * provider, and the injected setter later builds the flow with new SaaS token and user API clients
 * around the injected token manager. getLicenseFlows reads the list the setter stored.
 */
package com.welvitro.ready.license.slm.saas.offline;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.license.LicenseFlow;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.LicenseProvider;
import com.welvitro.ready.license.LicenseRegistry;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.slm.PkceConfig;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.SlmUserApiClient;
import com.welvitro.ready.license.slm.saas.SlmSaasTokenApiClient;
import com.welvitro.ready.license.slm.saas.SlmSaasUserApiClient;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlmSaasOfflineLicenseProvider implements LicenseProvider {

	private static final Logger log = LoggerFactory.getLogger(SlmSaasOfflineLicenseProvider.class);
	private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	/**
	 * Empty until setLicenseState replaces it with an immutable one-element list, so
	 * getLicenseFlows returns an empty list before that.
	 */
	private List<LicenseFlow> licenseFlows = new ArrayList<>();
	private PkceConfig pkceConfig;

	@Inject
	public SlmSaasOfflineLicenseProvider(LicenseRegistry licenseRegistry) {
		// Registration happens in the constructor, before method injection has filled
		// licenseFlows.
		licenseRegistry.registerLicenseProvider(this);
	}

	@Override
	public List<LicenseFlow> getLicenseFlows(LicenseUserInterface userInterface, LicenseFlowParameters parameters) {
		// Both arguments are ignored; the filter keeps only offline flows and builds a new list on
		// each call.
		return licenseFlows.stream().filter(license -> license instanceof SlmSaasOfflineLicenseFlow).collect(Collectors.toList());
	}

	/**
	 * Jakarta method injection runs after the constructor, so this is where the flow receives its
	 * token manager.
	 */
	@Inject
	void setLicenseState(DefaultTokenManager defaultTokenManager) {
		TokenApiClient tokenApiClient = new SlmSaasTokenApiClient();
		SlmUserApiClient slmUserApiClient = new SlmSaasUserApiClient();

		this.licenseFlows = List.of(
				new SlmSaasOfflineLicenseFlow(slmUserApiClient, tokenApiClient, defaultTokenManager));
	}

}
