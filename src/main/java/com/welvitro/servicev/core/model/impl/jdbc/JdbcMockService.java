package com.welvitro.servicev.core.model.impl.jdbc;

import com.eviware.soapui.model.project.Project;
import com.welvitro.servicev.core.model.impl.AbstractCustomMockService;

/**
 * A virt that answers over a database (JDBC).
 */
public class JdbcMockService extends AbstractCustomMockService {

    public JdbcMockService(Project project, String name) {
        super(project, name);
    }
}
