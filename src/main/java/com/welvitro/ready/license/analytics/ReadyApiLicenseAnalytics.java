/*
 * Reports license events to analytics. The Guice-built instance registers a KeenIO provider
 * factory, fed with product info and the static project keys, with the global analytics manager,
 * and a static-injected reference makes that instance reachable from anywhere. Each trackEvent
 * overload flattens license fields into an alternating key/value string array for
 * Analytics.trackLicenseData. Errors are printed, not thrown.
 */
package com.welvitro.ready.license.analytics;

import com.google.inject.Inject;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.KeenIOProviderFactory;
import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;

import org.apache.commons.lang3.ArrayUtils;

public class ReadyApiLicenseAnalytics
{
	/**
	 * These public mutable statics are read only when the constructor runs, so changes made after
	 * construction do not reach the registered factory.
	 */
	public static String KEEN_PROJECT_ID = "";
	public static String KEEN_IO_WRITE_KEY = "";
	public static String KEEN_IO_READ_KEY  = "";

	private static ReadyApiLicenseAnalytics instance;

	/**
	 * Filled by static injection; null until an injector that requests it has started.
	 */
	@Inject
	static void setInstance( ReadyApiLicenseAnalytics readyApiLicenseAnalytics )
	{
		instance = readyApiLicenseAnalytics;
	}

	public static ReadyApiLicenseAnalytics getInstance()
	{
		return instance;
	}

	@Inject
	public ReadyApiLicenseAnalytics( ReadyApiProductInfo readyApiProductInfo )
	{
		KeenIOProviderFactory keenIOProviderFactory = new KeenIOProviderFactory(readyApiProductInfo, KEEN_PROJECT_ID, KEEN_IO_WRITE_KEY, KEEN_IO_READ_KEY, false, true);

		// Each constructed instance registers one more factory with the shared analytics manager.
		Analytics.getAnalyticsManager().registerAnalyticsProviderFactory( keenIOProviderFactory );
	}

	public void trackEvent( String eventType, LicenseInfo licenseInfo )
	{
		sendLicenseData( eventType, licenseInfo );
	}

	public void trackEvent( String eventType, LicenseInfo licenseInfo, String activationTime )
	{
		// Appends the ActivationTime pair after the six standard pairs, giving 14 array elements.
		sendLicenseData( eventType, licenseInfo, "ActivationTime", activationTime );
	}

	/**
	 * The event of a licence from the licence server; a blank source is left out.
	 */
	public void trackEvent( String eventType, ModuleLicenseInfo licenseInfo, String activationTime, String source )
	{
		try
		{
			// A null license sends no event and gives the caller no signal.
			if( licenseInfo == null )
				return;

			String[] keyValues = { "User", licenseInfo.getName(), "Email", licenseInfo.getEmail(), "LicenseID",
					licenseInfo.getLicenseId(), "SalesForceID", licenseInfo.getSalesForceId(), "licenseType",
					licenseInfo.getType().name(), "ReadyApiModule", licenseInfo.getLicensedModule().name(),
					"ActivationTime", activationTime };
			// A null or empty source is dropped, so the array has 14 elements, or 16 when a source
			// is present.
			if( source != null && !source.isEmpty() )
				keyValues = ArrayUtils.addAll( keyValues, "Source", source );
			Analytics.trackLicenseData( eventType, keyValues );
		}
		catch( Throwable e )
		{
			// Catching Throwable keeps any failure, such as a null license type, from propagating
			// out of tracking into the caller.
			e.printStackTrace();
		}
	}

	/**
	 * Builds the six standard pairs and appends moreKeyValues unchanged. With no extras the array
	 * has 12 elements. Extras must themselves alternate key and value.
	 */
	private void sendLicenseData( String eventType, LicenseInfo licenseInfo, String... moreKeyValues )
	{
		try
		{
			if( licenseInfo == null )
				return;

			String[] keyValues = {
											"User",
											licenseInfo.getName(),
											"Email",
											licenseInfo.getEmail(),
											"LicenseID",
											licenseInfo.getLicenseId(),
											"SalesForceID",
											licenseInfo.getSalesForceId(),
											"licenseType",
											licenseInfo.getType().name(),
											"ReadyApiModule",
											licenseInfo.getLicensedModule().name() };
			Analytics.trackLicenseData( eventType, ArrayUtils.addAll( keyValues, moreKeyValues ) );

		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
	}

}
