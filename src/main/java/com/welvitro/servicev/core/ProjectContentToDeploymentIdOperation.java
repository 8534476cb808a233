/*
 * Exports a mock service's project into a temporary zip that keeps only that service, reads the
 * zip into bytes, passes them to a subclass's apply and wraps the outcome in a DeployResponse.
 * call drives the sequence: exportProject writes the zip through a ProjectExporter with an inner
 * filter that prunes the project configuration, then apply produces the result. The temporary file
 * is deleted whether or not those steps succeed.
 */
package com.welvitro.servicev.core;

import com.eviware.soapui.config.GenericMockServiceConfig;
import com.eviware.soapui.config.ProjectConfig;
import com.eviware.soapui.export.ProjectExporter;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.servicev.core.model.DeployResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProjectContentToDeploymentIdOperation<T> {

    private static final Logger log = LoggerFactory.getLogger(ProjectContentToDeploymentIdOperation.class);

    /**
     * Subclasses turn the exported zip bytes into the result; any exception thrown here becomes a
     * failure response in call.
     */
    public abstract T apply(byte[] projectContent) throws Exception;

    /**
     * Never throws: any exception from export, reading or apply is returned as a failure, and the
     * temporary file is removed in finally.
     */
    public final DeployResponse<T> call(GenericMockService mockService) {
        File exportFile = null;
        try {
            exportFile = exportProject(mockService);
            return DeployResponse.success(apply(FileUtils.readFileToByteArray(exportFile)));
        } catch (Exception e) {
            return DeployResponse.failure(e);
        } finally {
            FileUtils.deleteQuietly(exportFile);
        }
    }

    /**
     * Exports to a uniquely named temporary zip that is also marked for deletion at JVM exit. On
     * failure it logs, shows an error dialog and returns null instead of throwing, so callers must
     * handle a null file.
     */
    public File exportProject(GenericMockService mockService) {
        WsdlProjectPro wsdlProjectPro = (WsdlProjectPro) mockService.getProject();
        ProjectExporter projectExporter = new ProjectExporter(wsdlProjectPro);
        projectExporter.setProjectFileName("ready-api-project.xml");
        File tmpExportFile;
        try {
            tmpExportFile = File.createTempFile("virt-export-", ".zip");
            tmpExportFile.deleteOnExit();
            projectExporter.exportProject(tmpExportFile.getAbsolutePath(), new VirtProjectExportFilter(mockService));
        } catch (Exception e) {
            log.error("Failed to save project for Virt Deployment", e);
            UISupport.showErrorMessage("Failed to save project for Virt Deployment; " + e );
            tmpExportFile = null;
        }

        return tmpExportFile;
    }

    /**
     * Prunes the exported project configuration so it carries only the chosen service and, for
     * SOAP services, only the interfaces that service uses.
     */
    private class VirtProjectExportFilter implements ProjectExporter.ProjectFilter<WsdlProjectPro> {

        private final GenericMockService mockService;

        public VirtProjectExportFilter(GenericMockService mockService) {
            this.mockService = mockService;
        }

        @Override
        public boolean filterProject(WsdlProjectPro wsdlProjectPro) {
            final ProjectConfig projectConfig = (ProjectConfig) wsdlProjectPro.getConfig();
            // Looks the service up by id among the filtered project's children; if it is not
            // found, the filter returns false without changing anything.
            final GenericMockService exportVirt = (GenericMockService) ModelSupport.findModelItemById(wsdlProjectPro.getChildren(),mockService.getId());

            if(exportVirt == null){
                return false;
            }

            if(exportVirt instanceof MockService){
                MockService soapVirt = (MockService) exportVirt;
                removeUnusedInterfaces(wsdlProjectPro, projectConfig, soapVirt);
            }
            // Test suites here and load tests below are cleared from the configuration.
            projectConfig.setTestSuiteArray(null);

            removeVirtsNotSelected(projectConfig.getMockServiceList());
            removeVirtsNotSelected(projectConfig.getRestMockServiceList());
            removeVirtsNotSelected(projectConfig.getCustomMockServiceList());

            projectConfig.setLoadUiTestArray(null);

            return true;
        }

        /**
         * Collects the positions of interfaces the service does not use, then removes them from
         * the highest index down. Removing upward would shift later entries: deleting index 1
         * first would make the old index 3 sit at 2.
         */
        private void removeUnusedInterfaces(WsdlProjectPro wsdlProjectPro, ProjectConfig projectConfig, MockService soapVirt) {
            Set<? extends Interface> usedInterfaces = soapVirt.getUsedInterfaces();
            List<Integer> indexesToRemove = new ArrayList<>();

            List<? extends Interface> interfaceList = wsdlProjectPro.getInterfaceList();
            for (Interface iface : interfaceList) {
                if (!usedInterfaces.contains(iface)) {
                    indexesToRemove.add(interfaceList.indexOf(iface));
                }
            }
            Collections.sort(indexesToRemove);
            Collections.reverse(indexesToRemove);
            for (Integer ir : indexesToRemove) {
                projectConfig.removeInterface(ir.intValue());
            }
        }

        /**
         * Drops every service configuration whose id differs from the chosen service's id,
         * removing through the iterator so the list can change while it is walked.
         */
        private void removeVirtsNotSelected(List<? extends GenericMockServiceConfig> virts) {
            Iterator<? extends GenericMockServiceConfig> iter = virts.iterator();
            while(iter.hasNext()) {
                if( !iter.next().getId().equals( mockService.getId() ) ) {
                    iter.remove();
                }
            }
        }
    }
}
