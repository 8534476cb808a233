/*
 * Derives load-test limits from a License's string properties. Trial licenses get defaults when a
 * property is missing, and non-trial licenses get fixed values for most limits. Each getter picks
 * a property key and a default, then getLimit fetches the text through getLicenseProperty and
 * converts it with one of two Function instances. Any conversion failure becomes a
 * RuntimeException naming the key and the bad value. Trial status comes from the license's
 * LicenseType property.
 */
package com.welvitro.ready.license;

import com.google.common.base.Function;
import com.jp.protection.pub.License;
import com.welvitro.ready.license.loadui.LoadUILicenseInfo;
import com.welvitro.ready.license.protection.ProtectionLicenseType;

final class LoadUILicenseData implements LoadUILicenseInfo
{
	public static final String LICENSE_PROPERTY_MAX_VUS = "maxVUs";
	public static final String LICENSE_PROPERTY_MAX_TEST_LENGTH = "maxTestLength";
	public static final String LICENSE_PROPERTY_MAX_AGENTS = "maxAgents";
	public static final String LICENSE_PROPERTY_RAW_DATA_PERCENTAGE = "rawDataExportPercentage";
	/**
	 * Parsed by parseTimeLimit like a property value, giving 5 * 60 = 300 seconds.
	 */
	private static final String TRIAL_TIME_LIMIT = "5 min";
	private static final long TRIAL_VU_LIMIT = 25L;
	private static final long TRIAL_AGENT_LIMIT = 1L;
	private static final int TRIAL_RAWDATA_LIMIT = 20;
	public static final String PROPERTY_MISSING = "null";
	private final License license;

	LoadUILicenseData( License license )
	{
		this.license = license;
	}

	private static final Function<String, Long> stringToLongFunction = new Function<String, Long>()
	{
		@Override
		public Long apply( String input )
		{
			return Long.parseLong( input );
		}
	};

	/**
	 * Converts time text to seconds through parseTimeLimit.
	 */
	private static final Function<String, Long> stringToTestLengthLimitFunction = new Function<String, Long>()
	{
		@Override
		public Long apply( String input )
		{
			return parseTimeLimit( LICENSE_PROPERTY_MAX_TEST_LENGTH, input );
		}
	};


	@Override
	public final String getLicenseId()
	{
		return license.getLicenseNumber();
	}

	protected LicenseType getLicenseType()
	{
		// The property is lowercased before valueOf; a missing property gives an empty string,
		// which matches no enum constant, so valueOf throws IllegalArgumentException.
		String type = license.getProperty( "LicenseType", "" ).toLowerCase();
		ProtectionLicenseType protectionLicenseType = ProtectionLicenseType.valueOf( type );
		return ProtectionLicenseType.getOldLicenseType( protectionLicenseType );
	}

	@Override
	public final boolean isTrial()
	{
		return getLicenseType().equals( LicenseType.TRIAL );
	}

	@Override
	public final long getTimeLimit()
	{
		// Non-trial licenses get -1 without reading the property; trials read maxTestLength,
		// converted to seconds.
		return isTrial() ? getLimit( LICENSE_PROPERTY_MAX_TEST_LENGTH, TRIAL_TIME_LIMIT, stringToTestLengthLimitFunction ) : -1;
	}

	/**
	 * When running a trial the default limit is 25, otherwise -1
	 */
	@Override
	public final long getVuLimit()
	{
		// Unlike the other limits, maxVUs is read for every license; the default of 25 for trials
		// or -1 otherwise applies only when the property is absent.
		return getLimit(LICENSE_PROPERTY_MAX_VUS, isTrial() ? TRIAL_VU_LIMIT : -1L, stringToLongFunction );
	}

	@Override
	public final long getAgentLimit()
	{
		return isTrial() ? getLimit( LICENSE_PROPERTY_MAX_AGENTS, TRIAL_AGENT_LIMIT, stringToLongFunction ) : -1;
	}

	@Override
	public final long getRawDataLimit()
	{
		// Non-trial licenses return 100 percent; trials default to 20.
		return isTrial() ? getLimit( LICENSE_PROPERTY_RAW_DATA_PERCENTAGE, TRIAL_RAWDATA_LIMIT, stringToLongFunction ) : 100L;
	}

	@Override
	public final String getAgentLimitMessage()
	{
		return "Since this is a trial, you cannot have more than " + getAgentLimit() + " agent(s).\nYou can resolve this " +
				"by undeploying scenarios from, or disabling, all but one agent.\nPlease purchase LoadUI Pro to get " +
				"unlimited Agents.";
	}

	@Override
	public final String getRawDataLimitMessage()
	{
		return "Since this is a trial, your raw data export is limited to " + getRawDataLimit() + " percent.\nPlease " +
				"purchase LoadUI Pro to get unlimited raw data export.";
	}

	protected static long parseTimeLimit( String propertyKey, String limit )
	{
		// Accepts a number followed by 'min' or 'hs', with optional spaces: ' 2 hs' gives 2 * 3600
		// = 7200 seconds and '5min' gives 300. Any other suffix throws.
		limit = limit.trim();

		if( limit.endsWith( "min" ) )
		{
			return timeLimitInMinutes( limit.substring( 0, limit.length() - 3 ).trim() );
		}
		else if( limit.endsWith( "hs" ) )
		{
			return timeLimitInHours( limit.substring( 0, limit.length() - 2 ).trim() );
		}
		else
		{
			throw invalidPropertyValueException( propertyKey, limit );
		}
	}

	private String getLicenseProperty( String propertyKey, String defaultValue )
	{
		// The literal text "null" marks a missing value, so a property actually set to "null" is
		// treated as absent too; present values are trimmed.
		String limit = license.getProperty( propertyKey, "null" );

		if( limit == null || limit.equals( "null" ) )
		{
			return defaultValue;
		}
		else
		{
			return limit.trim();
		}
	}

	private long getLimit(String propertyKey, Object defaultValue, Function<String, Long> limitConverter)
	{
		// Numeric defaults are turned into text and parsed like property values. Any converter
		// exception, including the one parseTimeLimit throws, is replaced by a new exception with
		// the same kind of message, without the original attached as cause.
		String limit = getLicenseProperty( propertyKey, defaultValue.toString() );
		try
		{
			return limitConverter.apply( limit );
		}
		catch( Exception nfe )
		{
			throw invalidPropertyValueException( propertyKey, limit );
		}
	}

	private static long timeLimitInMinutes( String limit )
	{
		return Long.parseLong( limit ) * 60;
	}

	private static long timeLimitInHours( String limit )
	{
		return Long.parseLong( limit ) * 60 * 60;
	}

	private static RuntimeException invalidPropertyValueException( String propertyKey, Object value )
	{
		return new RuntimeException( "Your license contains an invalid value for " + propertyKey + ": " + "'" +
				value + "'. Please inform your Smartbear contact to get a license" );
	}

}
