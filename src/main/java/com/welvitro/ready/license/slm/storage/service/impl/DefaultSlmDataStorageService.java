/*
 * Implements the storage service by delegating every call to one shared LicenseUserPreferences
 * instance.
 */
package com.welvitro.ready.license.slm.storage.service.impl;

import com.eviware.soapui.support.preferences.LicenseUserPreferences;
import com.welvitro.ready.license.slm.storage.service.SlmDataStorageService;

import java.io.IOException;
import java.util.prefs.BackingStoreException;

public class DefaultSlmDataStorageService implements SlmDataStorageService {
  /**
   * Static, so every instance of this service reads and writes the same preferences object.
   */
  private static final LicenseUserPreferences LICENSE_USER_PREFERENCES = new LicenseUserPreferences();
  
  @Override
  public byte[] getSlmData() throws IOException {
    return LICENSE_USER_PREFERENCES.getSlmData();
  }
  
  @Override
  public void setSlmData(byte[] data) throws BackingStoreException, IOException {
    LICENSE_USER_PREFERENCES.setSmlData(data);
  }
  
  @Override
  public void removeSlmData() throws IOException {
    LICENSE_USER_PREFERENCES.removeSmlData();
  }
}
