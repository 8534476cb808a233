/*
 * Encrypts and decrypts license data with an AES key that is itself kept through the injected
 * storage service. Both public methods first call loadKey. On first use, loadKey generates a key
 * and saves it. Otherwise it reads the stored bytes and unwraps them with a second AES key hashed
 * from the OS user name. The stored form of the key therefore depends on the account that saved
 * it. The static service field must be injected before either public method is called.
 */
package com.welvitro.ready.license.slm.storage;

import com.google.inject.Inject;
import com.welvitro.ready.license.slm.storage.service.SlmDataStorageService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;

import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SlmDataStorage {
  protected static final Logger licenseLog = LoggerFactory.getLogger("com.welvitro.ready.license");
  /**
   * Built once when the class loads, so its wrapping key is fixed for the life of the process.
   */
  private static final FallbackEncryption FALLBACK_ENCRYPTION = new FallbackEncryption();
  
  @Inject
  private static SlmDataStorageService slmDataStorageService;
  
  private static void saveKey(SecretKey key) throws IOException {
    // Wraps the raw key bytes; if wrapping fails, FallbackEncryption hands back the raw bytes and
    // those are stored instead.
    byte[] keyBytes = FALLBACK_ENCRYPTION.encrypt(key.getEncoded());
    try {
      slmDataStorageService.setSlmData(keyBytes);
    } catch (BackingStoreException e) {
      licenseLog.error(String.format("Unable to save SLM data. Error: %s", e.getMessage()));
    }
    Arrays.fill(keyBytes, (byte) 0);
  }
  
  private static SecretKey loadKey() throws IOException {
    try {
      byte[] slmData = slmDataStorageService.getSlmData();
      // No stored data means a first run: a new key is generated and persisted before it is
      // returned.
      if (slmData == null) {
        licenseLog.debug("Initializing SLM data.");
        SecretKey secretKey = AESEncryptionUtils.generateAESKey();
        saveKey(secretKey);
        return secretKey;
      } else {
        byte[] keyBytes = FALLBACK_ENCRYPTION.decrypt(slmData);
        if (keyBytes == null) {
          return null;
        }
        SecretKey secretKey = AESEncryptionUtils.keyFrom(keyBytes);
        Arrays.fill(keyBytes, (byte) 0);
        return secretKey;
      }
    } catch (Exception e) {
      licenseLog.error(String.format("Unable to load SLM data. Error: %s", e.getMessage()));
      slmDataStorageService.removeSlmData();
      return null;
    }
  }
  
  /**
   * Expects data with its IV embedded, as produced by encryptData; every decryption failure
   * becomes a generic IOException without the cause.
   */
  public static byte[] decryptStream(InputStream inputStream) throws IOException {
    SecretKey secretKey = loadKey();
    try {
      return AESEncryptionUtils.decryptDataWithEmbeddedIV(secretKey, inputStream);
    } catch (Exception e) {
      throw new IOException("The file is corrupted or unreadable.");
    }
  }
  
  /**
   * The IV travels inside the result, so decryptStream needs only the same stored key to reverse
   * it.
   */
  public static byte[] encryptData(byte[] data) throws GeneralSecurityException, IOException {
    SecretKey secretKey = loadKey();
    return AESEncryptionUtils.encryptDataWithEmbeddedIV(secretKey, data);
  }
  
  /**
   * Second layer that wraps the stored key with an AES key built from the SHA-256 hash of the
   * user.name property. If building that key fails, both directions pass bytes through unchanged.
   */
  private static class FallbackEncryption {
    private SecretKey secretKey;
  
    public FallbackEncryption() {
      try {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(System.getProperty("user.name").getBytes(StandardCharsets.UTF_8));
        secretKey = AESEncryptionUtils.keyFrom(hash);
      } catch (Exception e) {
        secretKey = null;
      }
    }
    
    public byte[] encrypt(byte[] bytes) {
      if (secretKey != null) {
        try {
          return AESEncryptionUtils.encryptDataWithEmbeddedIV(secretKey, bytes);
        } catch (Exception e) {
          licenseLog.error(String.format("Unable to encrypt SLM data. Error: %s", e.getMessage()));
        }
      }
      // Reached when there is no wrapping key or encryption failed, so the unwrapped bytes are
      // returned.
      return bytes;
    }
  
    public byte[] decrypt(byte[] bytes) throws IOException, GeneralSecurityException {
      if (secretKey != null) {
        try {
          return AESEncryptionUtils.decryptDataWithEmbeddedIV(secretKey, new ByteArrayInputStream(bytes));
        } catch (Exception e) {
          licenseLog.error(String.format("Unable to decrypt SLM data. Error: %s", e.getMessage()));
          // Rethrown so that the catch block in loadKey clears the stored data.
          throw e;
        }
      }
      return bytes;
    }
  }
}
