/*
 * AES-256 helpers: key generation, wrapping raw key bytes, and CBC encryption and decryption
 * through org.apache.commons.ssl.OpenSSL. The embedded-IV variants prefix a fresh 16-byte IV to
 * the ciphertext when encrypting and read it back first when decrypting, so the output of
 * encryptDataWithEmbeddedIV is the input decryptDataWithEmbeddedIV expects. The key generator and
 * the strong SecureRandom are created once, in the static initializer.
 */
package com.welvitro.ready.license.slm.storage;

import com.google.common.primitives.Bytes;
import com.welvitro.ready.core.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.apache.commons.ssl.OpenSSL;

public class AESEncryptionUtils {
    private static final int KEY_LENGTH = 256;
    /**
     * 256 / 8 = 32 bytes.
     */
    private static final int KEY_LENGTH_BYTES = KEY_LENGTH / 8;
    /**
     * AES block size in bytes, also used as the IV length.
     */
    public static final int BLOCK_SIZE = 16;
    private static final String AES_256_CBC_ENCRYPTION_NAME = "AES-256-CBC";
    private static final String CIPHER_AES = "AES";
    private static final KeyGenerator KEY_GENERATOR;
    private static final SecureRandom SECURE_RANDOM;

    static {
        KeyGenerator keyGeneratorTemp = null;
        SecureRandom secureRandomTemp = null;
        try {
            keyGeneratorTemp = KeyGenerator.getInstance(CIPHER_AES);
            keyGeneratorTemp.init(KEY_LENGTH);
            secureRandomTemp = SecureRandom.getInstanceStrong();
        } catch (Exception e) {
            Logging.logError(e);
        }
        KEY_GENERATOR = keyGeneratorTemp;
        SECURE_RANDOM = secureRandomTemp;
    }

    public static SecretKey generateAESKey() {
        return KEY_GENERATOR.generateKey();
    }

    public static SecretKey keyFrom(byte[] keyBytes) {
        // For example, a 16-byte array is rejected with SecurityException. Only exactly 32 bytes
        // are accepted.
        if (keyBytes.length != KEY_LENGTH_BYTES) {
            throw new SecurityException(String.format("The key length should be equal to %s bits.", KEY_LENGTH));
        }

        return new SecretKeySpec(keyBytes, CIPHER_AES);
    }

    public static byte[] decryptData(SecretKey secretKey, byte[] iv, byte[] encryptedData) throws IOException, GeneralSecurityException {
        byte[] keyBytes = secretKey.getEncoded();
        byte[] decrypted = OpenSSL.decrypt(AES_256_CBC_ENCRYPTION_NAME, keyBytes, iv, encryptedData);
        // The byte array returned by getEncoded is zeroed once the cipher call has returned.
        Arrays.fill(keyBytes, (byte) 0);
        return decrypted;
    }

    public static byte[] decryptDataWithEmbeddedIV(SecretKey secretKey, InputStream encryptedData) throws IOException, GeneralSecurityException {
        // The first BLOCK_SIZE bytes of the stream are taken as the IV, and everything after them
        // is the ciphertext.
        byte[] iv = new byte[BLOCK_SIZE];

        //noinspection ResultOfMethodCallIgnored
        encryptedData.read(iv);

        return decryptData(secretKey, iv, IOUtils.toByteArray(encryptedData));
    }

    public static byte[] encryptData(SecretKey secretKey, byte[] iv, byte[] plainData) throws IOException, GeneralSecurityException {
        byte[] keyBytes = secretKey.getEncoded();
        byte[] encrypted = OpenSSL.encrypt(AES_256_CBC_ENCRYPTION_NAME, keyBytes, iv, plainData);
        // The caller's plaintext array is zeroed, so callers must not reuse plainData after this
        // call.
        Arrays.fill(plainData, (byte) 0);
        Arrays.fill(keyBytes, (byte) 0);
        return encrypted;
    }

    public static byte[] encryptDataWithEmbeddedIV(SecretKey secretKey, byte[] plainData) throws IOException, GeneralSecurityException {
        byte[] iv = generateInitializationVector(BLOCK_SIZE);
        byte[] encrypt = encryptData(secretKey, iv, plainData);
        // The output layout is a 16-byte IV followed by the ciphertext.
        return Bytes.concat(iv, encrypt);
    }

    public static byte[] generateInitializationVector(int ivLength) {
        return SECURE_RANDOM.generateSeed(ivLength);
    }
}
