/*
 * Contract for undoing a migration and listing the files it produced.
 */
package com.welvitro.ready.db.h2.migration;

import java.io.File;
import java.util.List;

public interface H2MigrationRollbackHandler {

    void rollback();

    List<File> getMigratedFiles();

}
