package com.welvitro.ready.license.slm.storage.service;

import java.io.IOException;
import java.util.prefs.BackingStoreException;

/**
 * Keeps the wrapped key of the token file encryption.
 */
public interface SlmDataStorageService {
    byte[] getSlmData() throws IOException;

    void setSlmData(byte[] data) throws BackingStoreException, IOException;

    void removeSlmData() throws IOException;
}
