/*
 * Contract for saving the database to a file and loading it back; DEFAULT_FILE_NAME takes a date
 * through %tF.
 */
package com.welvitro.ready.db;

import java.io.File;
import java.io.IOException;

public interface DatabaseBackupAndRestore {

    String DEFAULT_FILE_NAME = "ready-api-test-history_%tF.zip";

    void backup(File file) throws IOException;

    void restore(File file) throws IOException;
}
