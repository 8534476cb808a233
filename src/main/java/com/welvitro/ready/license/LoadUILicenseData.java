/*
 * Reads LoadUI limits from a protection License's string properties. Missing values fall back to
 * trial defaults or to unlimited markers (-1, or 100 percent). Every limit goes through
 * getLicenseProperty for the raw text and then a parser Function inside getParsedLimit, which
 * turns NumberFormatException into a message naming the bad property. Whether the license is a
 * trial comes from the LicenseType property on each call, and it picks which defaults apply.
 */
package com.welvitro.ready.license;

import com.google.common.base.Function;
import com.jp.protection.pub.License;
import com.welvitro.ready.license.loadui.LoadUILicenseInfo;
import com.welvitro.ready.license.protection.ProtectionLicenseType;

import javax.annotation.Nullable;

/**
 * Encapsulates the data in a LoadUI License.
 */
final class LoadUILicenseData implements LoadUILicenseInfo {

	public static final String LICENSE_PROPERTY_MAX_VUS = "maxVUs";
	public static final String LICENSE_PROPERTY_MAX_TEST_LENGTH = "maxTestLength";
	public static final String LICENSE_PROPERTY_MAX_AGENTS = "maxAgents";
	public static final String LICENSE_PROPERTY_RAW_DATA_PERCENTAGE = "rawDataExportPercentage";

	private static final String DEFAULT_TIME_LIMIT = "5 min";
	private static final long DEFAULT_TRIAL_VU_LIMIT = 25;
	private static final long DEFAULT_TRIAL_AGENT_LIMIT = 1;
	private static final int DEFAULT_TRIAL_RAW_DATA_PERCENTAGE  = 20;
	
	/**
	 * Passed as the lookup default, so a missing property can be detected. A property whose
	 * literal value is this text is also treated as missing.
	 */
	public static final String PROPERTY_MISSING = "null";
	
	private final License license;

    LoadUILicenseData(License license) {
    	this.license = license;
	}
    
    @Override
	public final String getLicenseId() {
		return license.getLicenseNumber();
	}

	protected LicenseType getLicenseType() {
		return ProtectionLicenseType.getOldLicenseType(getProtectionLicenseType());
	}

	private ProtectionLicenseType getProtectionLicenseType() {
		// The property is lowercased before enum lookup. An empty or unknown value makes
		// Enum.valueOf throw IllegalArgumentException.
		return ProtectionLicenseType.valueOf(license.getProperty("LicenseType", "").toLowerCase());
	}

	@Override
	public final boolean isTrial() {
		return getLicenseType().equals(LicenseType.TRIAL);
	}

	@Override
	public boolean isFixedLicense() {
		return getProtectionLicenseType().equals(ProtectionLicenseType.standard);
	}

	@Override
	public final long getTimeLimit() {
		// The result is in seconds. A trial without the property uses "5 min", which gives 5 * 60
		// = 300. A non-trial returns -1 without reading the property.
		return isTrial() ? getParsedLimit(LICENSE_PROPERTY_MAX_TEST_LENGTH, DEFAULT_TIME_LIMIT, TIME_LIMIT_PARSER) : -1;
	}

	@Override
	public final long getVuLimit() {
		// Unlike the other limits, this one reads the property for every license type. A missing
		// value gives 25 for a trial and "-1" for others, and "-1" parses to -1.
		return getParsedLimit(LICENSE_PROPERTY_MAX_VUS, isTrial() ? DEFAULT_TRIAL_VU_LIMIT : -1, LONG_PARSER);
	}
	
	@Override
	public final long getAgentLimit() {
		return isTrial() ? getParsedLimit(LICENSE_PROPERTY_MAX_AGENTS, DEFAULT_TRIAL_AGENT_LIMIT, LONG_PARSER) : -1;
	}

	@Override
	public final long getRawDataLimit() {
		//property is a percentage
		return isTrial() ? getParsedLimit(LICENSE_PROPERTY_RAW_DATA_PERCENTAGE, DEFAULT_TRIAL_RAW_DATA_PERCENTAGE , LONG_PARSER) : 100;
	}

	@Override
	public final String getAgentLimitMessage() {
		return "Since this is a trial, you cannot have more than " + getAgentLimit() + " agent(s).\n"
		        + "You can resolve this by undeploying scenarios from, or disabling, all but one agent.\n"
		        + "Please purchase LoadUI Pro to get unlimited Agents.";
	}
	
	@Override
	public final String getRawDataLimitMessage() {
		return "Since this is a trial, your raw data export is limited to " + getRawDataLimit() + " percent.\n"
		        + "Please purchase LoadUI Pro to get unlimited raw data export.";
	}
	
	//-------------------------
	// Parsing of the property values of loadUI licenses
	//-------------------------
	
	private static final Function<String, Long> LONG_PARSER = new Function<String, Long>() {

		// Long.parseLong throws NumberFormatException for text that is not a plain integer, such
		// as "25 VUs". getParsedLimit rewraps it.
		@Nullable
		@Override
		public Long apply(final String limit) {
			return Long.parseLong(limit);
		}
			
	};
	
	/**
	 * Binds the property name so that parseTimeLimit's own exception names maxTestLength.
	 */
	private static final Function<String, Long> TIME_LIMIT_PARSER = new Function<String, Long>() {

		@Nullable
		@Override
		public Long apply(final String timeLimit) {
			return parseTimeLimit(LICENSE_PROPERTY_MAX_TEST_LENGTH, timeLimit);
		}
	};
	
	/**
	 * Only the suffixes "min" and "hs" are accepted, with optional spaces. For example, "10min"
	 * gives 600 and "2 hs" gives 7200. Any other suffix throws at once, and a bad number throws
	 * NumberFormatException from parseLong.
	 */
	protected static long parseTimeLimit(String property, String timeLimit) {
		final String timeLimitAndUnit = timeLimit.trim();
		if (timeLimitAndUnit.endsWith("min")) {
			return parseMinutes(timeLimitAndUnit.substring(0, timeLimitAndUnit.length() - 3).trim());
		}

		if (timeLimitAndUnit.endsWith("hs")) {
			return parseHours(timeLimitAndUnit.substring(0, timeLimitAndUnit.length() - 2).trim());
		}

		throw createInvalidValueException(property, timeLimitAndUnit);
	}
    
	/**
	 * 
	 * @param propertyName Name of the property from license
	 * @param defaultValue Default value to be used if property is missing from license
	 * @return String value of property from license
	 */
	private String getLicenseProperty(String propertyName, String defaultValue) {
		String property = license.getProperty(propertyName, PROPERTY_MISSING);
		// A value that is present is trimmed. The default is returned unchanged.
		return property == null || property.equals(PROPERTY_MISSING) ? defaultValue : property.trim();
	}
	
	/**
	 * The default is an Object so numeric and text defaults can share one path. Either way it is
	 * stringified and parsed like a real property value, so the 25 default becomes "25" and then
	 * 25L.
	 */
	private long getParsedLimit(String propertyName, Object defaultValue, Function<String, Long> propertyParser) {
		final String property = getLicenseProperty(propertyName, defaultValue.toString());
		
		try {
			return propertyParser.apply(property);
		} catch (NumberFormatException e) {
			throw createInvalidValueException(propertyName, property);
		}
	}

	private static long parseMinutes(String minutes) {
		return Long.parseLong(minutes) * 60;
	}

	private static long parseHours(String hours) {
		return Long.parseLong(hours) * 60 * 60;
	}

	private static RuntimeException createInvalidValueException(String property, Object input) {
		return new RuntimeException("Your license contains an invalid value for " + property + ": '" + input + "'. " +
			"Please inform your Examplesoft contact to get a new license");
	}
}
