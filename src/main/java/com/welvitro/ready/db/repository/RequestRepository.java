/*
 * Repository for request entries that adds a lookup by request name, model item id and test case
 * id, a rename, and addDistinct, which either reuses an existing entry's id or adds a new entry.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.RequestEntry;

public interface RequestRepository extends Repository<RequestEntry, Long> {

    boolean hasRequest(String requestName, String modelItemId, Long testCaseId);

    RequestEntry getRequest(String requestName, String modelItemId, Long testCaseId);

    default Long addDistinct(String requestName, String modelItemId, Long testCaseId) {

        // Makes two separate lookups: hasRequest decides which branch runs, then getRequest
        // fetches the entry whose id is returned.
        if (hasRequest(requestName, modelItemId, testCaseId)) {
            return getRequest(requestName, modelItemId, testCaseId).getId();
        } else {
            RequestEntry requestEntry = new RequestEntry();
            requestEntry.setRequestName(requestName);
            requestEntry.setTestCaseId(testCaseId);
            requestEntry.setModelItemId(modelItemId);

            return add(requestEntry);
        }
    }

    int renameRequest(String oldValue, String newValue);
}
