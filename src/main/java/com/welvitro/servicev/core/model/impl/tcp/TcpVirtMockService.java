package com.welvitro.servicev.core.model.impl.tcp;

import com.eviware.soapui.model.project.Project;
import com.welvitro.servicev.core.model.impl.AbstractCustomMockService;

/**
 * A virt that answers over raw TCP.
 */
public class TcpVirtMockService extends AbstractCustomMockService {

    public TcpVirtMockService(Project project, String name) {
        super(project, name);
    }
}
