/*
 * Parses a license JSON document into typed fields when its properties are set and exposes them
 * through getters. The date getters are serialized as year-month-day strings. Missing dates
 * default to today. daysToExpiration is derived from the expiration date when it is absent and is
 * never negative. The kind comes from the caller rather than from the JSON, and the state is fixed
 * at VALID.
 */
package com.welvitro.ready.license.slm.tokens.license;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.tokens.JsonBasedObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class License extends JsonBasedObject {

	private static final String LICENSE_NUMBER_PROPERTY = "licenseNumber";
	private static final String CREATED_DATE_PROPERTY = "createdDate";
	private static final String EXPIRATION_DATE_PROPERTY = "expirationDate";
	static final String DAYS_TO_EXPIRATION_PROPERTY = "daysToExpiration";
	private static final String PROPERTIES_PROPERTY = "properties";
	private static final String TYPE_PROPERTY = "type";
	private static final String MODEL_PROPERTY = "model";
	private static final String TRIAL_PROPERTY = "trial";
	private static final String MAX_VUS="maxVUs";

	public enum LicenseState {
		VALID,
		DELETED,
		EXPIRED;
	}

	public enum LicenseModel {
		SUBSCRIPTION("Subscription"),
		PERPETUAL("Perpetual");

		private final String name;

		LicenseModel(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public enum LicenseKind {
		LICENSE("License"),
		LICENSE_KEY("License Key");

		private final String name;

		LicenseKind(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private final LicenseState state = LicenseState.VALID;

	private String licenseNumber;
	private String maxVUs;
	private LocalDate createdDate;
	private LocalDate expirationDate;
	private int daysToExpiration;
	private Map<String, Object> properties;
	private LicenseType type;
	private LicenseModel model;
	/**
	 * Taken from the constructor argument, never parsed from the JSON.
	 */
	private final LicenseKind kind;
	private boolean isTrial;

	public License(String rawLicense, LicenseKind kind) throws TokenException {
		super(rawLicense);
		this.kind = kind;
	}

	@Override
	protected void onSetJsonProperties() throws TokenException {
		licenseNumber = getString(LICENSE_NUMBER_PROPERTY);

		// Absent dates default to the current day, so a license without an expiration date is
		// treated as expiring today.
		createdDate = getDate(CREATED_DATE_PROPERTY, LocalDate.now());
		expirationDate = getDate(EXPIRATION_DATE_PROPERTY, LocalDate.now());

		// The derived value counts today. An expiration 10 days ahead gives 10 + 1 = 11, and one 5
		// days past gives -5 + 1 = -4, which is clamped to 0 below. An explicit daysToExpiration
		// property overrides the derivation but is clamped the same way.
		daysToExpiration = getInt(DAYS_TO_EXPIRATION_PROPERTY, (int)ChronoUnit.DAYS.between(LocalDate.now(), expirationDate) + 1);
		if (daysToExpiration < 0) {
			daysToExpiration = 0;
		}

		type = getEnum(TYPE_PROPERTY, LicenseType.class);
		model = getEnum(MODEL_PROPERTY, LicenseModel.class);

		isTrial = getBoolean(TRIAL_PROPERTY, false);

		properties = getMap(PROPERTIES_PROPERTY);
		// A present maxVUs value must be a string, or the cast throws ClassCastException. "N/A" is
		// used when the key is absent.
		maxVUs=(String) properties.getOrDefault(MAX_VUS, "N/A"); //maxVUs is not always provided by the back-end
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public String getMaxVUs() {
		return maxVUs;
	}

	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
	public LocalDate getCreatedDate() {
		return createdDate;
	}

	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
	public LocalDate getExpirationDate() {
		return expirationDate;
	}

	public int getDaysToExpiration() {
		return daysToExpiration;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	/**
	 * Returns defaultValue when there are no properties, or when the key is absent, null, blank,
	 * or the text "null"; otherwise it returns the value's toString. For example, a value of 5
	 * gives "5", and a value of " " gives defaultValue.
	 */
	public String getProperty(String propertyName, String defaultValue) {
		String retVal = defaultValue;

		if (properties == null || !properties.containsKey(propertyName))
			return retVal;

		Object value = properties.get(propertyName);
		if (value == null)
			return retVal;

		String stringValue = value.toString();
		if (StringUtils.isNotBlank(stringValue) && !"null".equals(stringValue))
			retVal = stringValue;

		return retVal;
	}

	@JsonIgnore
	public LicenseState getState() {
		return state;
	}

	public LicenseType getType() {
		return type;
	}

	public LicenseModel getModel() {
		return model;
	}

	@JsonIgnore
	public LicenseKind getKind() {
		return kind;
	}

	public boolean isTrial() {
		return isTrial;
	}
}
