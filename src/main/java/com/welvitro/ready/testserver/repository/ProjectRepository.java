/*
 * Contract shared by file-based and Git-based repositories: name, password-optional project
 * loading, location, cache flag, update hook.
 */
package com.welvitro.ready.testserver.repository;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;

public interface ProjectRepository {
    String getRepositoryName();
    WsdlProjectPro getProject(String projectFileName, String password);
    String getRepoURL();
    boolean isProjectCacheEnabled();
    void updateRepository();
}
