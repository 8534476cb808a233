/*
 * Supplies analytics with product name, version and license details. The name and version come
 * from ReadyApiCoreModule constants unless a module name is set. The constructor registers on the
 * core event bus so licenseUpdated can cache module license info. The license getters prefer
 * setter values, then the cached license, then defaults. A static-injected reference gives callers
 * outside Guice the injected instance.
 */
package com.welvitro.ready.license.analytics;

import com.google.inject.Inject;
import com.welvitro.analytics.impl.EmptyProductInfo;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.protection.LicensedModule;

import net.engio.mbassy.listener.Handler;

public class ReadyApiProductInfo extends EmptyProductInfo
{
	private static ReadyApiProductInfo instance;

	private LicenseManagerServiceFactory licenseManagerServiceFactory;
	/**
	 * Replaced only while null or a trial, so the first non-trial license received is kept.
	 */
	private LicenseInfo licenseInfo;

	private String licenseModuleName;
	private String licenseId;
	private String licenseType;
	private boolean licenseExpired;

	@Inject
	public ReadyApiProductInfo(LicenseManagerServiceFactory licenseManagerServiceFactory)
	{
		this.licenseManagerServiceFactory = licenseManagerServiceFactory;
		ReadyApiCoreModule.getEventBus().register( this );
	}

	/**
	 * Filled by static injection; null until an injector that requests it has started.
	 */
	@Inject
	static void setInstance( ReadyApiProductInfo readyApiProductInfo )
	{
		instance = readyApiProductInfo;
	}

	public static ReadyApiProductInfo getInstance()
	{
		return instance;
	}

	@Handler
	public void licenseUpdated(LicenseUpdatedMessage message )
	{
		// Throws for an unknown or null module name, leaving the cache untouched.
		LicensedModule licensedModule = LicensedModule.valueOf( message.getLicensedModuleName() );
		LicenseManagerService licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule( licensedModule );
		// A trial is replaced by the next update's license even if that is also a trial.
		if( licenseInfo == null || licenseInfo.isTrial() )
		{
			licenseInfo = licenseManagerService.getLicenseInfo();
		}
	}

	@Override
	public String getVersion() {
		return ReadyApiCoreModule.READY_API_VERSION;
	}

	@Override
	public String getName() {
		// For example, with no setLicenseModuleName call, this returns READY_API_NAME.
		return licenseModuleName != null ? licenseModuleName : ReadyApiCoreModule.READY_API_NAME;
	}

	public void setLicenseModuleName(String licenseModuleName) {
		this.licenseModuleName = licenseModuleName;
	}

	@Override
	public String getLicenseId() {
		// Falls back from setter value to cached license to "NO_LICENSE" when neither is present.
		return licenseId != null ? licenseId : licenseInfo != null ? licenseInfo.getLicenseId() : "NO_LICENSE";
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	@Override
	public String getLicenseType() {
		// Returns the enum name of the cached type, or an empty string when neither a setter value
		// nor a license exists.
		return licenseType != null ? licenseType : licenseInfo != null ? licenseInfo.getType().name() : "";
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	@Override
	public boolean isLicenseExpired() {
		// Set only through setLicenseExpired; the cached license is not consulted.
		return licenseExpired;
	}

	public void setLicenseExpired( boolean licenseExpired ) {
		this.licenseExpired = licenseExpired;
	}


}
