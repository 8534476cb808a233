/*
 * Gathers license helpers around the license4j library. They convert old-style protection licenses
 * into license4j License objects, load and check signed licenses, warn about licenses close to
 * expiry, open the expired-license page and render the bundled license text as HTML.
 * initLicenseReader puts the public key from a bundled properties resource into LicenseManager
 * once, guarded by a static flag. A second static flag limits the expired page to one opening,
 * while the expiration prompt is limited by a flag kept on the LicenseState passed in.
 */
package com.welvitro.ready.license.util;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.smardec.license4j.License;
import com.smardec.license4j.LicenseManager;
import com.smardec.license4j.LicenseNotFoundException;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.ProtectionLicenseType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.Properties;
import java.util.prefs.BackingStoreException;

public class LicenseUtil {
	public static final String EVIWARE_HOST = "http://licensing.example";
	public static final String LICENSE_EXPIRED_PAGE_URL = EVIWARE_HOST + "/Licenses/license-expired.html";

	// Property names used by licenses
	public static final String LICENSE_PROPERTY_LICENSE_ID = "id";
	public static final String LICENSE_PROPERTY_EMAIL = "EMail";
	public static final String LICENSE_PROPERTY_NAME = "name";
	public static final String LICENSE_PROPERTY_ORGANIZATION = "organization";
	public static final String LICENSE_PROPERTY_EXPIRATION_DATE = "expiration";
	public static final String LICENSE_PROPERTY_RENEWAL = "renewal";
	public static final String LICENSE_PROPERTY_SALES_FORCE_ID = "SalesForceID";
	public static final String LICENSE_PROPERTY_USER = "User";
	public static final String LICENSE_PROPERTY_LICENSE_TYPE = "LicenseType";
	public static final String LICENSE_PROPERTY_COMPANY = "Company";
	public static final String LICENSE_PROPERTY_PRODUCT_ID = "ProductID";

	/**
	 * Set only after the key has been handed over, so a failed load leaves it false and a later
	 * call tries again.
	 */
	private static boolean licenseReaderInitialized = false;
	/**
	 * Public and mutable; showLicenseExpiredPage sets it right after opening the page.
	 */
	public static boolean licensePageHasBeenShown = false;
	
	/**
	 * Copies the known properties of an old license into license4j features, filling in defaults
	 * where user, company and others are missing. It then adds each remaining property under its
	 * own name. The type is parsed by lowercasing the LicenseType property and calling valueOf, so
	 * a missing or unrecognized type throws IllegalArgumentException. The renewal feature is true
	 * only for the renewal type.
	 */
	public static License initOldStyleLicense( com.jp.protection.pub.License oldLicense ) {
		License license = new License();

		ProtectionLicenseType protectionLicenseType = ProtectionLicenseType.valueOf( oldLicense.getProperty( LICENSE_PROPERTY_LICENSE_TYPE, "" ).toLowerCase() );

		license.addFeature( LICENSE_PROPERTY_NAME, oldLicense.getProperty( LICENSE_PROPERTY_USER, "Unknown User" ) );
		license.addFeature( LICENSE_PROPERTY_ORGANIZATION,
				oldLicense.getProperty( LICENSE_PROPERTY_COMPANY, "Unknown Company" ) );
		license.addFeature( LICENSE_PROPERTY_LICENSE_ID, oldLicense.getLicenseNumber() );
		license.addFeature( LICENSE_PROPERTY_EMAIL, oldLicense.getProperty( LICENSE_PROPERTY_EMAIL, "" ) );
		license.addFeature( LICENSE_PROPERTY_EXPIRATION_DATE, oldLicense.getLicenseExpireDate() );
		license.addFeature( LICENSE_PROPERTY_LICENSE_TYPE,
				ProtectionLicenseType.getOldLicenseType( protectionLicenseType ) );
		license.addFeature( LICENSE_PROPERTY_RENEWAL,
				protectionLicenseType.equals( ProtectionLicenseType.renewal ) );
		license.addFeature( LICENSE_PROPERTY_SALES_FORCE_ID,
				oldLicense.getProperty( LICENSE_PROPERTY_SALES_FORCE_ID, "" ) );

		// Only names for which getFeature returns null are added, so the features set above are
		// not replaced by raw property values.
		for( Object key : oldLicense.getPropertyNames() )
		{
			String keyString = key.toString();
			if( license.getFeature( keyString ) == null )
				license.addFeature( keyString, oldLicense.getProperty( keyString, null ) );
		}
		return license;
	}
	
    /**
     * Loads the bundled public.keys properties resource and passes its public entry to
     * LicenseManager; once that has succeeded, later calls return at once.
     */
    public static void initLicenseReader() throws IOException
    {
        if( licenseReaderInitialized )
            return;

        InputStream is = LicenseUtil.class.getResourceAsStream( "/com/eviware/soapui/resources/conf/public.keys" );
        Properties props = new Properties();
        props.load( is );

        LicenseManager.setPublicKey( props.getProperty( "public" ) );

        licenseReaderInitialized = true;
        }

	 /**
	  * Stores the installation type in user preferences under the module name. A
	  * BackingStoreException is only logged, so callers cannot tell that the save failed.
	  */
	 public static void saveInstallationType( LicensedModule module, int installationType)
	    {
	    	try
	    	{
	    		new UserPreferences().setInstallationType(  module.name(), installationType );
	    	}
	    	catch( BackingStoreException e )
	    	{
	    		SoapUI.log.warn( "Could not save installation type", e );
	    	}
	    }
	 
	 /**
	  * Parses a license from the stream with LicenseManager and wraps it in LicenseData only when
	  * LicenseManager.isValid accepts it; otherwise it throws InvalidLicenseException.
	  */
	 public static LicenseData loadLicense( InputStream inputStream) throws LicenseNotFoundException, GeneralSecurityException, LicenseException, IOException
	 {
		 License licenseParams = LicenseManager.loadLicense( inputStream );
		 if(!LicenseManager.isValid( licenseParams ))
			 throw new InvalidLicenseException( "License is invalid" );
		 
		 return new LicenseData( licenseParams );
	 }
	 
	 
		/**
		 * Shows at most one expiration prompt per LicenseState: for a trial expiring within the
		 * next 24 hours, or for any other type expiring within 30 days. The flag is set before the
		 * dialog, so declining does not bring the prompt back. Accepting opens the ServiceV
		 * pricing page when the license's module is ServiceV, otherwise the general one. Only the
		 * renewal path records an analytics action.
		 */
		public static void expirationInfo(LicenseState licenseState, LicensedModule licensedModule, LicenseData licenseData )
		{
			if( !licenseState.isExpireInNumberOfDaysPopupShown() )
			{
				Date inADay = new Date( System.currentTimeMillis() + 1000 * 60 * 60 * 24 );
				// The long literal keeps 30 days of milliseconds, 2,592,000,000, from overflowing
				// int, whose maximum is 2,147,483,647; one day, 86,400,000, fits.
				Date inAMouth = new Date( System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 30 );
				if( licenseData.getType() == LicenseType.TRIAL && licenseData.getExpirationDate().before(inADay))
				{
					licenseState.setExpireInNumberOfDaysPopupShown( true );
					boolean yes = UISupport.confirm( "Your " + licensedModule.name() + " Trial License will expire within 24 hours... Go Pro?", "Trial License Expiring.." );
					if( yes )
					{
						if( licenseData.getLicensedModule() == LicensedModule.ServiceV )
							SoapUITools.openURL( "http://store.example/product/ready-api/servicev/pricing/" );
						else
							SoapUITools.openURL( "http://store.example/product/ready-api/soapui-ng/pricing/" );
					}
				}
				else if (licenseData.getType() != LicenseType.TRIAL && licenseData.getExpirationDate().before( inAMouth ))
				{
					licenseState.setExpireInNumberOfDaysPopupShown( true );
					boolean yes = UISupport.confirm( "Your " + licensedModule.name() + " License will expire " + describeTimeToExpiration(licenseData) + " ... Renew Now?", "Professional License Expiring.." );
					if( yes )
					{
						if( licenseData.getLicensedModule() == LicensedModule.ServiceV )
							SoapUITools.openURL( "http://store.example/product/ready-api/servicev/pricing/" );
						else
							SoapUITools.openURL( "http://store.example/product/ready-api/soapui-ng/pricing/" );
						Analytics.trackAction( ReadyApiActions.SHOW_RENEWAL_PAGE );
					}
				}
			}
		}
	 
		/**
		 * Counts whole days until expiry, truncated. For example, 36 hours gives in 1 day and 5.5
		 * days gives in 5 days, while anything under a day, including a past date, gives within 24
		 * hours.
		 */
		private static String describeTimeToExpiration( LicenseData licenseData )
		{
			Date expirationDate = licenseData.getExpirationDate();
			Date today = new Date();
			int days = (int)(( expirationDate.getTime()-today.getTime() )/( 1000 * 60 * 60 * 24 ));
			boolean plural = days > 1;
			if (days > 0)
				return "in " + days + " day" + (plural ? "s" : "");
			else 
				return "within 24 hours";
		}
		
		/**
		 * Opens the expired-license page and records the analytics action only while
		 * licensePageHasBeenShown is still false.
		 */
		public static void showLicenseExpiredPage()
		{
			if( !licensePageHasBeenShown )
			{
				SoapUITools.openURL( "http://licensing.example/Licenses/license-expired.html" );
				Analytics.trackAction( ReadyApiActions.SHOW_LICENSE_EXPIRED_PAGE );
				licensePageHasBeenShown = true;
			}			
		}
		
		/**
		 * Parses the type the same way as initOldStyleLicense, so an empty or unknown type also
		 * throws IllegalArgumentException.
		 */
		public static LicenseType extractLicenseType(com.jp.protection.pub.License oldLicense) {
			ProtectionLicenseType protectionLicenseType = ProtectionLicenseType.valueOf(oldLicense.getProperty(LICENSE_PROPERTY_LICENSE_TYPE, "").toLowerCase());
			return ProtectionLicenseType.getOldLicenseType(protectionLicenseType);
		}

	/**
	 * Builds an HTML string in a smaller font with each non-blank line of the bundled UTF-8
	 * license text as its own paragraph. Blank lines are dropped rather than kept as spacing.
	 */
	public static String readLicenseText() throws IOException
	{
		InputStream inputStream = LicenseUtil.class.getResource( "/com/eviware/soapui/resources/conf/SoapUI-license.txt" ).openStream();

		BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream, "UTF-8" ) );

		StringBuilder text = new StringBuilder();
		text.append( "<html><body><font size=-1>" );

		String line = reader.readLine();
		while( line != null )
		{
			if( line.trim().length() > 0 )
				text.append( "<p>" ).append( line ).append( "</p>" );

			line = reader.readLine();
		}

		text.append( "</font></body></html>" );

		inputStream.close();

		return text.toString();
	}

}
