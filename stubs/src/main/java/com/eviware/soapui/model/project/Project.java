// Stand-in for the functional-test platform's project (no part holds the platform).
package com.eviware.soapui.model.project;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.model.testsuite.TestRunnable;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.workspace.Workspace;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface Project extends TestPropertyHolder, ModelItem, TestRunnable, Releasable {
    Date getLastOpened();

    Workspace getWorkspace();

    String getPath();

    boolean isOpen();

    boolean isDisabled();

    boolean isRemote();

    int getTestSuiteCount();

    TestSuite getTestSuiteAt(int index);

    TestSuite getTestSuiteByName(String name);

    List<? extends TestSuite> getTestSuiteList();

    int getInterfaceCount();

    List<? extends Interface> getInterfaceList();

    GenericMockService getMockServiceByName(String name);

    GenericMockService getRestMockServiceByName(String name);

    Map<String, GenericMockService> getAllMockServices();

    List<LoadTestModelItem> getLoadUITestList();

    default int getLoadUITestCount() {
        return getLoadUITestList().size();
    }

    Environment getActiveEnvironment();

    void addProjectListener(ProjectListener listener);

    void removeProjectListener(ProjectListener listener);
}
