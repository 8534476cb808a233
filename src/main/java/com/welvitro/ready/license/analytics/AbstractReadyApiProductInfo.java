/*
 * Exposes product version, name and license details to analytics through ProductInfo, with each
 * subclass supplying the name. The constructor registers the instance on the core event bus so
 * that licenseUpdated can cache the LicenseInfo of the module named in each LicenseUpdatedMessage.
 * The license getters prefer values given through the setters, then the cached license, then a
 * fixed default.
 */
package com.welvitro.ready.license.analytics;

import com.google.inject.Inject;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.constants.ReadyApiVersion;
import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.protection.LicensedModule;

import net.engio.mbassy.listener.Handler;

public abstract class AbstractReadyApiProductInfo implements ProductInfo
{
	private LicenseManagerServiceFactory licenseManagerServiceFactory;
	/**
	 * Filled only by licenseUpdated. Once a non-trial license is cached, it stays for the life of
	 * the object.
	 */
	private LicenseInfo licenseInfo;

	protected String licenseModuleName;
	private String licenseId;
	private String licenseType;
	private boolean licenseExpired;
	private String version;

	@Inject
	public AbstractReadyApiProductInfo(LicenseManagerServiceFactory licenseManagerServiceFactory, @ReadyApiVersion String version) {
		this.licenseManagerServiceFactory = licenseManagerServiceFactory;
		this.version = version;
		// Registering here lets licenseUpdated receive messages from construction onward, before
		// any setter has been called.
		ReadyApiCoreModule.getEventBus().register( this );
	}

	@Handler
	public void licenseUpdated(LicenseUpdatedMessage message )
	{
		// Enum.valueOf throws IllegalArgumentException for a name that is not a LicensedModule
		// constant, and NullPointerException for a null name, so the cache is left unchanged in
		// those cases.
		LicensedModule licensedModule = LicensedModule.valueOf( message.getLicensedModuleName() );
		LicenseManagerService licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule( licensedModule );
		// A cached trial is replaced by whatever the next update's module reports, even another
		// trial. A non-trial license blocks any later replacement.
		if( licenseInfo == null || licenseInfo.isTrial() )
		{
			licenseInfo = licenseManagerService.getLicenseInfo();
		}
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	abstract public String getName();

	public void setLicenseModuleName(String licenseModuleName) {
		this.licenseModuleName = licenseModuleName;
	}

	@Override
	public String getLicenseId() {
		// Resolution order is setter value, then cached license, then "NO_LICENSE". For example,
		// with no setter call and no update received yet, the result is "NO_LICENSE".
		return licenseId != null ? licenseId : licenseInfo != null ? licenseInfo.getLicenseId() : "NO_LICENSE";
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	@Override
	public String getLicenseType() {
		// Without a setter value, this returns the enum constant name of the cached license type,
		// or an empty string if nothing is cached.
		return licenseType != null ? licenseType : licenseInfo != null ? licenseInfo.getType().name() : "";
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	@Override
	public boolean isLicenseExpired() {
		// Only reflects setLicenseExpired. It is not derived from the cached license.
		return licenseExpired;
	}

	public void setLicenseExpired( boolean licenseExpired ) {
		this.licenseExpired = licenseExpired;
	}


}
