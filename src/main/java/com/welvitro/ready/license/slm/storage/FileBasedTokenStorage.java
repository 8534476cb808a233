/*
 * Base class that stores one token per file under a root path from an injected PathProvider,
 * optionally encrypted through SlmDataStorage and optionally tracked by a CRC32. Access must be
 * bracketed by lock and unlock. lock takes an OS lock on a side ".lock" file, then on the token
 * file, and opens input and output streams over the token file's descriptor; load and save do
 * nothing useful unless those streams are open. unlock closes the streams, runs the after-save
 * step in write mode, releases and deletes the lock file, and removes the token file if it is
 * empty.
 */
package com.welvitro.ready.license.slm.storage;

import com.google.inject.Inject;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.tokens.Token;
import com.welvitro.ready.license.slm.tokens.TokenStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.NullOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileBasedTokenStorage<StoredTokenType extends Token, ConstructDataType> implements TokenStorage<StoredTokenType, ConstructDataType> {
    protected static final Logger licenseLog = LoggerFactory.getLogger("com.welvitro.ready.license");

    protected static final String TOKEN_FILE_EXTENSION = ".dat";
    protected static final String TOKEN_LOCK_FILE_EXTENSION = ".lock";
    /**
     * Static, so one PathProvider serves every instance. Guice fills static fields only when
     * static injection is requested for this class.
     */
    @Inject
    private static PathProvider pathProvider;
    private final boolean useEncryption;
    private final boolean isCrc32Needed;
    private final String moduleName;
    private FileOutputStream fileOutputStream = null;
    private FileInputStream fileInputStream = null;
    private RandomAccessFile randomAccessFile = null;
    private RandomAccessFile lockRandomAccessFile = null;
    private File lockFile = null;
    /**
     * Remembered so unlock knows whether to recompute the CRC and call onAfterSave.
     */
    private boolean isLockedInWriteMode;
    /**
     * Stays 0 when CRC tracking is off or the file cannot be read.
     */
    private long crc32 = 0;

    protected FileBasedTokenStorage() {
        this(true);
    }

    protected FileBasedTokenStorage(String moduleName) {
        this(moduleName, true, false);
    }

    protected FileBasedTokenStorage(boolean useEncryption) {
        // Empty module name, encryption on, no CRC.
        this("", useEncryption, false);
    }

    protected FileBasedTokenStorage(String moduleName, boolean useEncryption, boolean isCrc32Needed) {
        this.moduleName = moduleName;
        this.useEncryption = useEncryption;
        this.isCrc32Needed = isCrc32Needed;
    }

    private Path resolveFileName(String fileName) {
        return getRootPath().resolve(Paths.get(fileName));
    }

    private Path getTokenPath() {
        String tokenFileName = getTokenFileName();
        return resolveFileName(tokenFileName);
    }

    private File getTokenFile() {
        Path tokenFilePath = getTokenPath();
        return tokenFilePath.toFile();
    }

    /**
     * The lock file uses the token file name with ".lock" appended, in the same root directory.
     */
    private File getTokenLockFile() {
        String tokenFileName = getTokenFileName();
        tokenFileName += TOKEN_LOCK_FILE_EXTENSION;
        return resolveFileName(tokenFileName).toFile();
    }

    /**
     * Closes only the token file handles, not the lock file. The fields are nulled, so load and
     * save afterwards return null or false.
     */
    private void closeStreams() throws IOException {
        if (fileInputStream != null) {
            fileInputStream.close();
            fileInputStream = null;
        }

        if (fileOutputStream != null) {
            fileOutputStream.close();
            fileOutputStream = null;
        }

        if (randomAccessFile != null) {
            randomAccessFile.close();
            randomAccessFile = null;
        }
    }

    private String tokenToString(StoredTokenType token) {
        return token.toString();
    }

    /**
     * Close errors are only traced. onRemove runs before the delete, and the result is whatever
     * File.delete returns.
     */
    private boolean doRemove(File tokenFile) {
        try {
            closeStreams();
        } catch (IOException e) {
            licenseLog.trace("Error during removal of token file {}", tokenFile.getAbsolutePath(), e);
        }
        onRemove();
        return tokenFile.delete();
    }

    private void calculateCrc32() {
        if (!isCrc32Needed) {
            return;
        }

        CRC32 crc = new CRC32();

        // The whole file is streamed into a NullOutputStream just to feed the checksum.
        try (CheckedInputStream in = new CheckedInputStream(new FileInputStream(getTokenFile()), crc)) {
            IOUtils.copy(in, new NullOutputStream());
            crc32 = crc.getValue();
        } catch (IOException e) {
            crc32 = 0;
        }
    }

    protected abstract StoredTokenType stringToToken(String tokenStr, ConstructDataType constructData) throws TokenException;

    protected abstract String getTokenFileName();

    protected String getModuleName() {
        return moduleName;
    }

    protected long getTokenFileCrc32() {
        return crc32;
    }

    protected void onRemove() {
    }

    protected void onBeforeLoad() throws Exception {
    }

    protected void onAfterSave() throws Exception {
    }

    /**
     * By default an unreadable token file is deleted and null is returned. Subclasses can override
     * this to keep the file.
     */
    protected StoredTokenType onLoadFail(Exception e) {
        String tokenFileName = getTokenFileName();
        licenseLog.debug(String.format("Removing token file %s.", tokenFileName));
        remove();
        return null;
    }

    protected Path getRootPath() {
        return pathProvider.getTokenFilePath();
    }

    @Override
    public StoredTokenType load() {
        return load(null);
    }

    @Override
    public StoredTokenType load(ConstructDataType constructData) {
        // This stream is set only by a successful lock, so load without a lock, or after a
        // read-mode lock found no file, returns null.
        if (fileInputStream == null) {
            return null;
        }

        try {
            onBeforeLoad();
            byte[] bytes;
            if (useEncryption) {
                bytes = SlmDataStorage.decryptStream(fileInputStream);
                // An empty decrypted result counts as corruption and sends the load to onLoadFail.
                if (bytes.length == 0) {
                    throw new IOException("The file is corrupted or unreadable.");
                }
            } else {
                bytes = fileInputStream.readAllBytes();
            }
            String tokenString = new String(bytes, StandardCharsets.UTF_8);
            return stringToToken(tokenString, constructData);
        } catch (Exception e) {
            String tokenFileName = getTokenFileName();
            licenseLog.debug(String.format("Unable to load a token from %s. Error: %s", tokenFileName, e.getMessage()));
            return onLoadFail(e);
        }
    }

    @Override
    public boolean save(StoredTokenType token) {
        // Temporary or indeterminate tokens are never written to disk.
        if (token.isTemporary() || token.isIndeterminate()) {
            return false;
        }

        if (fileOutputStream == null) {
            return false;
        }

        try {
            String tokenString = tokenToString(token);
            byte[] bytes;
            if (useEncryption) {
                bytes = SlmDataStorage.encryptData(tokenString.getBytes(StandardCharsets.UTF_8));
            } else {
                bytes = tokenString.getBytes();
            }

            // setLength(0) truncates the file and moves the shared file pointer back to 0. The
            // output stream, which uses the same descriptor, then writes from the start, and a
            // shorter token leaves no trailing bytes.
            randomAccessFile.setLength(0);
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            return true;
        } catch (Exception e) {
            licenseLog.debug(String.format("Unable to save a token to %s. Error: %s", getTokenFileName(), e.getMessage()));
            return false;
        }
    }

    @Override
    public boolean remove() {
        File tokenFile = getTokenFile();
        if (!tokenFile.exists()) {
            return true;
        }

        licenseLog.debug(this.getClass().getName() + " removing the file");
        return doRemove(tokenFile);
    }

    @Override
    public void removeEmpty() {
        File tokenFile = getTokenFile();
        if (!tokenFile.exists()) {
            return;
        }

        // Only zero-length files are removed. For example, a write-mode lock creates an empty file
        // through "rw", and if nothing is saved, unlock deletes it here.
        if (tokenFile.length() == 0) {
            doRemove(tokenFile);
        }
    }

    @Override
    public boolean isExists() {
        File tokenFile = getTokenFile();
        if (tokenFile.exists() && tokenFile.length() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void lock(boolean writeMode) {
        // Any earlier lock is released first, so an instance holds at most one lock at a time.
        unlock();

        isLockedInWriteMode = writeMode;
        try {
            File tokenFile = getTokenFile();

            // In read mode with no token file, nothing is opened and load returns null. Write mode
            // goes on and creates the file.
            if (!writeMode && !tokenFile.exists()) {
                return;
            }

            lockFile = getTokenLockFile();
            // FileChannel.lock blocks until the lock is granted. The side file is locked before
            // the token file is touched, so the CRC below reflects the content as it was when the
            // lock was taken.
            lockRandomAccessFile = new RandomAccessFile(lockFile, "rw");
            FileChannel lockFileChannel = lockRandomAccessFile.getChannel();
            //noinspection resource
            lockFileChannel.lock();

            calculateCrc32();

            randomAccessFile = new RandomAccessFile(tokenFile, "rw");
            FileChannel fileChannel = randomAccessFile.getChannel();

            //noinspection resource
            fileChannel.lock();

            // Both streams share one descriptor, and therefore one file position.
            fileInputStream = new FileInputStream(randomAccessFile.getFD());
            fileOutputStream = new FileOutputStream(randomAccessFile.getFD());
        } catch (Exception e) {
            String tokenFileName = getTokenFileName();
            if (writeMode) {
                licenseLog.debug(String.format("Unable to save a token to %s. Error: %s", tokenFileName, e.getMessage()));
            } else {
                licenseLog.debug(String.format("Unable to load a token from %s. Error: %s", tokenFileName, e.getMessage()));
            }
        }
    }

    @Override
    public void unlock() {
        try {
            closeStreams();
            // The CRC is recomputed after the streams close, so it reflects the saved content
            // before onAfterSave runs.
            if (isLockedInWriteMode) {
                calculateCrc32();
                onAfterSave();
            }
            if (lockRandomAccessFile != null) {
                lockRandomAccessFile.close();
                lockRandomAccessFile = null;
            }

            if (lockFile != null) {
                //noinspection ResultOfMethodCallIgnored
                lockFile.delete();
                lockFile = null;
            }

        } catch (Exception e) {
            licenseLog.debug(String.format("Unable to unlock the token file. Error: %s", e.getMessage()));
        }

        // Runs even when the steps above failed, and deletes a token file left at zero length.
        removeEmpty();
    }
}
