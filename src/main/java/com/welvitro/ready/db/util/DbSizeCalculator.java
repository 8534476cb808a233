/*
 * Decides whether the H2 database file is close to its configured maximum size, and caches that
 * answer so the file size is not read on every call. isDatabaseAboutToReachFullSize measures the
 * file and stores the size, the time and the result. Later calls reuse that result while its age
 * is under a time-to-live that shrinks as the measured size nears the maximum.
 */
package com.welvitro.ready.db.util;

import com.google.inject.Inject;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.db.h2.migration.H2DatabaseExtension;
import com.welvitro.ready.db.model.Setting;
import com.welvitro.ready.db.model.SettingsHolder;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class DbSizeCalculator {

  public static final long MB = 1024 * 1024;
  public static final long DEFAULT_MAX_DB_SIZE = 2048L * MB; // 2 GB

  private SettingsHolder settingsHolder;

  /**
   * Null until the first measurement; cachedResultAcceptable checks this before trusting
   * databaseSize and lastFileAccessTimestamp.
   */
  private Boolean cachedResult;
  private long lastFileAccessTimestamp;
  private long databaseSize;


  private static final double THRESHOLD_SPACELEFT_FOR_5000_TTL = 100 * MB; // 100 MB
  private static final double THRESHOLD_SIZE_FOR_5000_TTL = 0.7;
  private static final double THRESHOLD_SPACELEFT_FOR_1000_TTL = 20 * MB; //20 MB
  private static final double THRESHOLD_SIZE_FOR_1000_TTL = 0.9;
  private static final double THRESHOLD_FOR_START_DELETING_OLD_RESULTS = 0.95;

  @Inject
  public DbSizeCalculator(SettingsHolder settingsHolder) {
    this.settingsHolder = settingsHolder;
  }

  public boolean isDatabaseAboutToReachFullSize() {

    if (cachedResultAcceptable()) {
      return cachedResult;
    }

    File databaseFile = new File(getReadyApiDbPath());
    databaseSize = databaseFile.exists() ? FileUtils.sizeOf(databaseFile) : 0L;

    lastFileAccessTimestamp = System.currentTimeMillis();

    // With the default 2048 MB maximum, the result turns true at 1945.6 MB (95%).
    cachedResult = databaseSize >= (maxDbSize() * THRESHOLD_FOR_START_DELETING_OLD_RESULTS);
    return cachedResult;
  }

  private boolean cachedResultAcceptable() {
    if (cachedResult == null) {
      return false;
    }

    long now = System.currentTimeMillis();
    if (now - lastFileAccessTimestamp < cacheTimeToLive()) {
      return true;
    }

    return false;
  }

  /**
   * Uses the size from the last measurement. With a 2048 MB maximum the TTL is 5000 ms below 1948
   * MB and 1000 ms below 2028 MB, then 0, so from there every call reads the file again.
   */
  private int cacheTimeToLive() {
    long databasePossibleSize = maxDbSize();
    long spaceLeft = databasePossibleSize - databaseSize;
    if ((spaceLeft > THRESHOLD_SPACELEFT_FOR_5000_TTL) || (databaseSize < (databasePossibleSize * THRESHOLD_SIZE_FOR_5000_TTL))) {
      return 5000;
    }
    if ((spaceLeft > THRESHOLD_SPACELEFT_FOR_1000_TTL) || (databaseSize < (databasePossibleSize * THRESHOLD_SIZE_FOR_1000_TTL))) {
      return 1000;
    }

    return 0;
  }

  private long maxDbSize() {
    return settingsHolder.getLong(Setting.TOTAL_DB_SIZE, DEFAULT_MAX_DB_SIZE);
  }

  private String getReadyApiDbPath() {
    return ReadyApiPaths.relativeToReadyApiDatabaseDir("readyapi" + H2DatabaseExtension.MODERN.getName()).toString();
  }

}
