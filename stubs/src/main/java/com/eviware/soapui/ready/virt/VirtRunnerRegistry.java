// Stand-in for the functional-test platform's virt runner registry, for the
// dashboard's virt tile. Local virts (the projects'
// mock services) run on the ServiceV engine of this program; remote ones are started, stopped and
// listed through the virt server's client. A method returns null on success, else a message.
package com.eviware.soapui.ready.virt;

import com.eviware.soapui.config.VirtServerConfig;
import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.project.Project;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtEngine;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.server.proxy.JerseyHttpClient;
import com.welvitro.servicev.server.proxy.SvpServerClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VirtRunnerRegistry {
    static final String LOCALHOST = "localhost";
    private static SoapUIVirtEngine engine;
    private static final Map<GenericMockService, VirtRunner> localRunners = new ConcurrentHashMap<>();

    private static synchronized SoapUIVirtEngine getEngine() {
        if (engine == null) {
            engine = new SoapUIVirtEngine(new MBassadorEventBus());
        }
        return engine;
    }

    private static GenericMockService findLocalVirt(String virtName, WsdlProject project) {
        for (GenericMockService mockService : project.getAllMockServices().values()) {
            if (mockService.getName().equals(virtName)) {
                return mockService;
            }
        }
        return null;
    }

    public static String runLocalVirt(String virtName, WsdlProject project) {
        GenericMockService mockService = findLocalVirt(virtName, project);
        if (!(mockService instanceof AbstractHttpMockService)) {
            return "No virt " + virtName + " in project " + project.getName();
        }
        try {
            localRunners.put(mockService, getEngine().start(getEngine().createVirt((AbstractHttpMockService) mockService)));
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    public static String stopLocalVirt(String virtName, WsdlProject project) {
        GenericMockService mockService = findLocalVirt(virtName, project);
        VirtRunner runner = mockService == null ? null : localRunners.remove(mockService);
        if (runner == null) {
            return null;
        }
        try {
            getEngine().stop(runner);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    public static List<VirtSummaryInfo> getLocalVirts(WsdlProject project) {
        List<VirtSummaryInfo> virts = new ArrayList<>();
        for (GenericMockService mockService : project.getAllMockServices().values()) {
            VirtRunner runner = localRunners.get(mockService);
            boolean running = runner != null && runner.isRunning();
            virts.add(new VirtSummaryInfo(mockService.getName(), LOCALHOST, null, String.valueOf(((AbstractHttpMockService) mockService).getPort()),
                    running, running ? runner.getLastStartedTime() : 0));
        }
        return virts;
    }

    public static String runRemoteVirt(String virtName, String url, String deploymentId) {
        try {
            new SvpServerClient(url, new JerseyHttpClient()).startVirt(deploymentId);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    public static String stopRemoteVirt(String virtName, String url, String deploymentId) {
        try {
            new SvpServerClient(url, new JerseyHttpClient()).stopVirt(deploymentId);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * The virt server keeps each virt's port in the deployed project; the tile's port edit does
     * not reach it.
     */
    public static void setPortForRemoteVirt(String url, String virtName, String deploymentId, String newPort) {
    }

    /**
     * The virts deployed on the virt servers that each project names.
     */
    public static Map<Project, List<VirtSummaryInfo>> getProjectRelatedRemoteVirts(List<Project> projects) {
        Map<Project, List<VirtSummaryInfo>> virts = new LinkedHashMap<>();
        for (Project project : projects) {
            List<VirtSummaryInfo> projectVirts = new ArrayList<>();
            for (VirtServerConfig server : ((WsdlProject) project).getConfig().getVirtServerList()) {
                try {
                    for (DeploymentSummary deployment : new SvpServerClient(server.getUrl(), new JerseyHttpClient()).getDeployments().getDeployments()) {
                        projectVirts.add(new VirtSummaryInfo(deployment.getVirtItem().getTitle(), server.getUrl(), deployment.getDeploymentID(),
                                null, deployment.getVirtItem().isRunning(), deployment.getVirtItem().getStartTime()));
                    }
                } catch (Exception e) {
                    // an unreachable virt server lists no virts
                }
            }
            virts.put(project, projectVirts);
        }
        return virts;
    }

    /**
     * Virt servers found without a project naming them are not looked for here.
     */
    public static List<VirtSummaryInfo> getAutoDiscoveredRemoteVirts() {
        return new ArrayList<>();
    }
}
