/*
 * Stands in for the security scan result repository with no storage behind it. Nothing is ever
 * stored or removed, list lookups, single-entry lookups and add return null, and the repository
 * always reports itself empty.
 */
package com.welvitro.ready.db.repository.nullobject;

import com.eviware.soapui.model.workspace.WorkspaceIdentity;
import com.welvitro.ready.db.model.dashboard.SecureScanRun;
import com.welvitro.ready.db.repository.SecurityScanResultRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class NullSecurityScanResultRepository implements SecurityScanResultRepository {

  @Override
  public List<SecureScanRun> findAll() {
    return null;
  }

  @Override
  public SecureScanRun findById(Long entryId) {
    return null;
  }

  @Override
  public Long add(SecureScanRun entry) {
    return null;
  }

  /**
   * Accepts any entry, null included, and does nothing.
   */
  @Override
  public void delete(SecureScanRun entry) {

  }

  @Override
  public void deleteAll() {

  }

  @Override
  public List<SecureScanRun> findBetweenDatesBy(Date fromDate, Date tillDate, Object... data) {
    return null;
  }

  @Override
  public List<SecureScanRun> findBetweenDatesBy(Date fromDate, Date tillDate, Map<String, Object> dataMap) {
    return null;
  }

  @Override
  public boolean isEmpty() {
    return true;
  }

  /**
   * Returns 0 for every workspace identity without looking anything up.
   */
  @Override
  public long getWorkspaceDbId(WorkspaceIdentity workspaceIdentity) {
    return 0;
  }
}
