package com.welvitro.servicev.core.model.impl;

import com.eviware.soapui.model.project.Project;

/**
 * A virt that listens and answers on JMS destinations.
 */
public class JmsMockService extends AbstractCustomMockService {

    public JmsMockService(Project project, String name) {
        super(project, name);
    }
}
