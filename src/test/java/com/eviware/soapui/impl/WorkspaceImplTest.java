package com.eviware.soapui.impl;

import static org.junit.Assert.assertEquals;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;

import java.util.ArrayList;
import java.util.List;

import net.engio.mbassy.listener.Handler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkspaceImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<ModelItem> deleted = new ArrayList<>();

    @Handler
    public void onDeletion(ModelItemDeletionMessage message) {
        deleted.add(message.getItemDeleted());
    }

    @Test
    public void removingAProjectIsPostedOnTheEventBus() throws Exception {
        WorkspaceImpl workspace = new WorkspaceImpl(folder.newFile("workspace.xml").getAbsolutePath());
        WsdlProject project = workspace.createProject("Orders", null);
        ReadyApiCoreModule.getEventBus().register(this);
        try {
            workspace.removeProject(project);
        } finally {
            ReadyApiCoreModule.getEventBus().unregister(this);
        }
        assertEquals(List.of(project), deleted);
    }
}
