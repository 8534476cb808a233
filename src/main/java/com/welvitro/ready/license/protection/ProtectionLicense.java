/*
 * Checks the headless license through a SoapuiProtectionSupport and records the result in a shared
 * LicenseState. The security-provider and Java 6 context flags are set when the class loads and
 * again on each check. The support object comes through setter injection and must be set before
 * any check method runs. The expiry and start-date checks re-read the license and treat any
 * failure as expired or not yet started.
 */
package com.welvitro.ready.license.protection;

import com.google.inject.Inject;
import com.jp.protection.pub.License;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.security.SecurityProviderFactory;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.LicenseValidationStatus;
import com.welvitro.ready.license.exception.ExpireDateNotSetException;
import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.awt.HeadlessException;
import java.util.Date;

public class ProtectionLicense {
    private SoapuiProtectionSupport soapuiProtectionSupport;

    static {
        SecurityProviderFactory.setUseBouncyCastleSecurityProvider(false);
        LicenseHostPro.setUseJava6Context(true);
    }

    protected final LicenseState licenseState;

    @Inject
    public ProtectionLicense(LicenseState licenseState) {
        this.licenseState = licenseState;
    }

    @Inject
    public void setSoapuiProtectionSupport(SoapuiProtectionSupport soapuiProtectionSupport) {
        this.soapuiProtectionSupport = soapuiProtectionSupport;
    }

    public boolean checkLicense(boolean reReadLicense) throws InvalidLicenseException {
        SecurityProviderFactory.setUseBouncyCastleSecurityProvider(false);
        LicenseHostPro.setUseJava6Context(true);

        // The state is reset first, so a check that throws leaves it false.
        licenseState.setChecked(false);
        try {

            soapuiProtectionSupport.init();
            licenseState.setChecked(soapuiProtectionSupport.checkHeadlessLicense(reReadLicense));

            return licenseState.isChecked();
        } catch (ExpireDateNotSetException e) {
            throw new InvalidLicenseException("Expiry date is missing in the license, please contact support: https://support.vendor.example/message/?prod=ReadyAPI");
        } catch (HeadlessException e) {
            System.err.println(e);
            licenseState.setChecked(false);

            return licenseState.isChecked();
        } catch (Exception e) {
            throw new InvalidLicenseException(e.getMessage());
        }
    }

    public SoapuiProtectionSupport getSoapuiProtectionSupport() {
        return soapuiProtectionSupport;
    }

    public LicenseValidationStatus getLicenseValidationStatus() {
        // VALID only after the last checkLicense call stored true in the shared state.
        return licenseState.isChecked() ? LicenseValidationStatus.VALID : LicenseValidationStatus.INVALID;
    }

    public boolean checkLicenseExpired() {
        try {
            License license = soapuiProtectionSupport.readLicense();
            // A missing license, a missing expiry date, a past expiry date or any exception while
            // reading all count as expired.
            return license == null || license.getLicenseExpireDate() == null || license.getLicenseExpireDate().before(new Date());
        } catch (Exception e) {
            return true;
        }
    }

    public boolean isStartDateInFuture() {
        try {
            final License license = soapuiProtectionSupport.readLicense();
            // A null license or issue date throws inside the try block and is reported as true,
            // the same as a future start date.
            return license.getLicenseIssueDate().after(new Date());
        } catch (Exception e) {
            return true;
        }
    }

}
