/*
 * Keeps the single license-key token container in a file and guards it against edits by pairing
 * the file's CRC32 with an encrypted copy kept in user preferences. After each save the current
 * CRC is encrypted and stored. Before each load the stored value is decrypted and compared with a
 * fresh CRC of the file, and a mismatch or any error there becomes an
 * InvalidLicenseTokenException. The removal hook clears that preference entry, and loaded text
 * becomes a LicenseKeyTokenContainer that carries the fingerprint supplier.
 */
package com.welvitro.ready.license.slm.tokens.license;

import com.eviware.soapui.support.preferences.LicenseUserPreferences;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.storage.FileBasedTokenStorage;
import com.welvitro.ready.license.slm.storage.SlmDataStorage;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class LicenseKeyTokenContainerStorage extends FileBasedTokenStorage<LicenseKeyTokenContainer, Object> {

    /**
     * Lowercased once at class load, so the file is named "license-key.dat".
     */
    private static final String TOKEN_FILE_NAME = "License-Key".toLowerCase();
    /**
     * One preferences object is shared by every instance of this class and holds the encrypted CRC
     * and the timestamps that are logged.
     */
    private static final LicenseUserPreferences PREFERENCES = new LicenseUserPreferences();
    /**
     * Not called here; it is handed on to every container that stringToToken builds.
     */
    private final Supplier<FingerprintToken> fingerprintTokenSupplier;

    public LicenseKeyTokenContainerStorage(Supplier<FingerprintToken> fingerprintTokenSupplier) {
        super("", false, true);
        this.fingerprintTokenSupplier = fingerprintTokenSupplier;
    }

    @Override
    protected void onRemove() {
        // Clears the encrypted CRC so that it goes away along with the token file.
        PREFERENCES.removeSmlKid();
    }

    @Override
    protected void onBeforeLoad() throws Exception {
        try {
            licenseLog.debug("Offline licenses loading. smlKidTimestamp: {}, smlDataTimestamp: {}",
                    PREFERENCES.getSmlKidTimestamp(), PREFERENCES.getSmlDataTimestamp());
            // The token file's CRC must match the encrypted CRC kept in the user preferences
            long currentCrc = getTokenFileCrc32();
            // Null when no save has gone through onAfterSave; that case is treated as a stored CRC
            // of "0".
            byte[] storedCrcByteArray = PREFERENCES.getSlmKid();
            String storedCrc;
            if (storedCrcByteArray != null) {
                byte[] storedCrcBytes = SlmDataStorage.decryptStream(new ByteArrayInputStream(storedCrcByteArray));
                storedCrc = new String(storedCrcBytes);
            } else {
                // For example, a token file placed without a save compares "0" with its real CRC,
                // so loading fails unless that CRC happens to be 0.
                storedCrc = Long.toString(0);
            }
            // A blank or "0" value only logs here; the comparison below still decides.
            if (StringUtils.isBlank(storedCrc) || "0".equals(storedCrc)) {
                licenseLog.info("License loading...");
            }
            // Both sides are compared as decimal text, so a CRC of 305419896 must be stored as the
            // string "305419896".
            if (!StringUtils.equals(storedCrc, Long.toString(currentCrc))) {
                throw new InvalidLicenseTokenException("Offline licenses key is corrupted or modified. Offline licenses " +
                        "can not be used anymore. To restore your offline licenses please contact your license " +
                        "administrator.");
            }
            licenseLog.debug("Offline licenses loading. smlKidTimestamp: {}", PREFERENCES.getSmlKidTimestamp());
        } catch (Exception e) {
            throw new InvalidLicenseTokenException(
                    "Unable to load offline licenses. " + e.getMessage());
        }
    }

    @Override
    protected void onAfterSave() throws Exception {
        try {
            // Remember the encrypted CRC of the saved token file
            String currentCrcString = Long.toString(getTokenFileCrc32());
            // Encrypts the decimal text; onBeforeLoad decrypts it and compares it as a string.
            byte[] encryptedData = SlmDataStorage.encryptData(currentCrcString.getBytes(StandardCharsets.UTF_8));
            PREFERENCES.setSmlKid(encryptedData);
        } catch (Exception e) {
            throw new InvalidLicenseTokenException("Unable to store offline licenses. " + e.getMessage());
        }
    }

    @Override
    protected LicenseKeyTokenContainer stringToToken(String tokenString, Object ignore) throws TokenException {
        try {
            // A parse failure is logged at debug level and rethrown with the token name; there is
            // no empty-token fallback here.
            return new LicenseKeyTokenContainer(tokenString, fingerprintTokenSupplier);
        } catch (TokenException e) {
            String error = String.format("Unable to create the %s token from the stored data. Error: %s", "License-Key", e.getMessage());
            licenseLog.debug(error);
            throw new TokenException(error, e);
        }
    }

    @Override
    protected String getTokenFileName() {
        return TOKEN_FILE_NAME + ".dat";
    }
}
