/*
 * Filterable storage of SecureScanRun records keyed by Long, with an emptiness check and a lookup
 * of a workspace's database id.
 */
package com.welvitro.ready.db.repository;

import com.eviware.soapui.model.workspace.WorkspaceIdentity;
import com.welvitro.ready.db.model.dashboard.SecureScanRun;

public interface SecurityScanResultRepository extends FilterableRepository<SecureScanRun, Long> {

    boolean isEmpty();

    long getWorkspaceDbId(WorkspaceIdentity workspaceIdentity);

}
