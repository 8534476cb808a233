/*
 * Describes the user and machine a license key is meant for, stored as JSON properties. One
 * constructor fills every property from the current fingerprint and the given product ids. The
 * other parses an existing JSON string. The string getters return an empty string for missing
 * properties, and the setters write straight into the JSON properties.
 */
package com.welvitro.ready.license.slm.tokens.license;

import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.tokens.JsonBasedObject;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;

import java.util.List;
import java.util.function.Supplier;

public class LicenseKeyDestination extends JsonBasedObject {

	private static final String	USER_NAME_PROPERTY			= "userName";
	private static final String	MACHINE_NAME_PROPERTY		= "machineName";
	private static final String	MAC_ADDRESS_PROPERTY		= "macAddress";
	private static final String	UUID_PROPERTY				= "uuid";
	private static final String PRODUCT_VERSION_PROPERTY	= "productVersion";
	private static final String PRODUCT_IDS_PROPERTY		= "productIds";

	public LicenseKeyDestination(Supplier<FingerprintToken> fingerprintTokenSupplier, List<Integer> productIds) {
		super(true);

		// The fingerprint is fetched once, so all five machine and user values come from the same
		// snapshot.
		FingerprintToken fingerprintToken = fingerprintTokenSupplier.get();
		setUserName(fingerprintToken.getUserName());
		setMachineName(fingerprintToken.getMachineName());
		setMacAddress(fingerprintToken.getMacAddress());
		setUuid(fingerprintToken.getUuid());
		setProductVersion(fingerprintToken.getProductVersion());
		// Product ids come from the caller, not from the fingerprint.
		setProductIds(productIds);
	}

	/**
	 * Parses a destination that was stored or received; malformed input surfaces as
	 * TokenException.
	 */
	public LicenseKeyDestination(String rawDestination) throws TokenException {
		super(rawDestination);
	}

	public String getUserName() {
		return getString(USER_NAME_PROPERTY, "");
	}

	public void setUserName(String userName) {
		setString(USER_NAME_PROPERTY, userName);
	}

	public String getMachineName() {
		return getString(MACHINE_NAME_PROPERTY, "");
	}

	public void setMachineName(String machineName) {
		setString(MACHINE_NAME_PROPERTY, machineName);
	}

	public String getMacAddress() {
		return getString(MAC_ADDRESS_PROPERTY, "");
	}

	public void setMacAddress(String macAddress) {
		setString(MAC_ADDRESS_PROPERTY, macAddress);
	}

	public String getUuid() {
		return getString(UUID_PROPERTY, "");
	}

	public void setUuid(String uuid) {
		setString(UUID_PROPERTY, uuid);
	}

	public String getProductVersion() {
		return getString(PRODUCT_VERSION_PROPERTY, "");
	}

	public void setProductVersion(String productVersion) {
		setString(PRODUCT_VERSION_PROPERTY, productVersion);
	}

	/**
	 * Unlike the string getters, the product id list is read with no default value.
	 */
	public List<Integer> getProductIds() {
		return getList(PRODUCT_IDS_PROPERTY);
	}

	public void setProductIds(List<Integer> productIds) {
		setList(PRODUCT_IDS_PROPERTY, productIds);
	}
}
