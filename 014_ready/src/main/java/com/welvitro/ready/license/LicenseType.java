/*
 * Lists the license kinds; isCommercial counts professional, personal and open-source as
 * commercial.
 */
package com.welvitro.ready.license;

public enum LicenseType
{
	TRIAL, PROFESSIONAL, PERSONAL, OPENSOURCE, ANY;

	public boolean isCommercial()
	{
		return this == PROFESSIONAL || this == PERSONAL || this == OPENSOURCE;
	}
}
