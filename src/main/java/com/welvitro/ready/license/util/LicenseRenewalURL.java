/*
 * Store renewal links per module combination: each constant builds a trial URL and a pro URL from
 * its keys at construction, and getRenewalURL picks one by the trial flag. Every constant passes
 * the same key twice, so its two URLs differ only in the tracking source parameter.
 */
package com.welvitro.ready.license.util;

public enum LicenseRenewalURL {
	CART_SOAP("RSUI1NLUB", "RSUI1NLUB"),
	CART_LOADUI("RLUI1NLUB", "RLUI1NLUB"),
	CART_SERVICEV("RSV1NLUB", "RSV1NLUB"),
	CART_SOAP_LOADUI("SLMTP", "SLMTP"),
	CART_SOAP_SERVICEV("SLMTV", "SLMTV"),
	CART_LOADUI_SERVICEV("", ""),
	CART_SOAP_LOADUI_SERVICEV("SLMTPV", "SLMTPV");

	private final String slmTrialKey;
	private final String slmProKey;
	private final String slmTrialURL;
	private final String slmProURL;

	LicenseRenewalURL(String slmTrialKey, String slmProKey) {
		this.slmTrialKey = slmTrialKey;
		this.slmProKey = slmProKey;
		this.slmTrialURL = "https://shop.welvitro.com/758/purl-" + slmTrialKey + "?utm_source=ProdTrialExp&utm_medium=referral";
		this.slmProURL = "https://shop.welvitro.com/758/purl-" + slmProKey + "?utm_source=ProdLicExp&utm_medium=referral";
	}

	public String getRenewalURL(boolean isTrial) {
		if (isTrial) {
			return slmTrialURL;
		} else {
			return slmProURL;
		}
	}
}
