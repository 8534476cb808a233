/*
 * Stores environment entries, each looked up by a string id together with a project database id.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.EnvironmentEntry;

public interface EnvironmentRepository extends Repository<EnvironmentEntry, Long>
{
    /**
     * Both the environment id and the project id are needed, so an id is matched only within the
     * given project.
     */
    boolean containsEnvironmentWithId(String environmentId, Long projectDbId);

    EnvironmentEntry findEnvironmentById(String environmentId, Long projectDbId);

    int renameEnvironmentWithProjectId(String oldEnvironmentId, String newEnviromentId, Long projectDbId);

    /**
     * The returned Long is the database id of the stored environment.
     */
    Long addDistinct(String environmentName, Long projectDbId, String modelItemId);
}
