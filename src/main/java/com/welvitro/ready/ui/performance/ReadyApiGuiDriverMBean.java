package com.welvitro.ready.ui.performance;

import java.util.List;

/**
 * The JMX interface of {@link ReadyApiGuiDriver}: drives the desktop program from another process.
 */
public interface ReadyApiGuiDriverMBean {
    GuiDriverResponse importProject(String path);

    boolean removeProject(String projectId);

    void clearWorkspace();

    GuiDriverResponse executeAction(String actionId, String targetId, String argument);

    List<String> findModelItemsByName(String owningTreeItemId, String name);

    GuiDriverResponse showModelItem(String itemId);

    GuiDriverResponse showModelItem(String itemId, ReadyApiTool targetTool);

    boolean closeModelItemPanel(String itemId);

    boolean startVirt(String projectId, String virtName);

    GuiDriverResponse runTest(String testItemId);

    GuiDriverResponse loadWorkspace(String path);

    long getMemoryConsumption();

    void exitReadyApi();

    boolean isRIALoaded();

    GuiDriverResponse createNewProject(String path, String name, DefinitionType type, String url);
}
