/*
 * Do-nothing implementation bound when test history is disabled; backup and restore accept any
 * file and return at once.
 */
package com.welvitro.ready.db;

import java.io.File;
import java.io.IOException;

public class NullDatabaseBackupAndRestore implements DatabaseBackupAndRestore {
    @Override
    public void backup(File file) throws IOException {

    }

    @Override
    public void restore(File path) throws IOException {

    }
}
