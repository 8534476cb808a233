/*
 * Moves the license files of valid modules aside so they can be restored later.
 * createLicenseBackupForModule copies each existing .key file and its .dat sibling to a temporary
 * file, records the original and backup paths in an in-memory map, then deletes the original.
 * revert copies each recorded backup back over its original and empties the map. The list overload
 * first drops the entries of the given modules, so their files stay as they are. clearBackUp
 * forgets the entries without restoring anything.
 */
package com.welvitro.ready.license.protection;

import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class BackupLicense {
    private LicenseManagerServiceFactory licenseServiceFactory;
    /**
     * The key is the original's absolute path and the value is the temp copy's path; a later
     * backup of the same path replaces the entry.
     */
    private Map<String, String> backupFiles = new HashMap<>();

    @Inject
    public BackupLicense(LicenseManagerServiceFactory licenseServiceFactory) {
        this.licenseServiceFactory = licenseServiceFactory;
    }

    public void createLicenseBackupForModule(LicensedModule... licensedModules) throws IOException {
        for (LicensedModule licensedModule : licensedModules) {
            LicenseManagerService licenseService = licenseServiceFactory.getLicenseManagerServiceForModule(licensedModule);
            if (licenseService.isLicenseValid()) {
                createBackupForFile(new File(licenseService.getLicenseFilePath()));
                // ".key$" is a regex, so its dot matches any character; /x/a.key becomes /x/a.dat.
                createBackupForFile(new File(licenseService.getLicenseFilePath().replaceAll(".key$", ".dat")));
            }
        }
    }

    public void revert() {
        try {
            for (Map.Entry<String, String> entry : backupFiles.entrySet()) {
                deleteIfExists(entry.getKey());
                FileUtils.copyFile(new File(entry.getValue()), new File(entry.getKey()));
            }
            backupFiles.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearBackUp() {
        backupFiles.clear();
    }

    public void revert(List<LicensedModule> licenseModulesToSkipBackUpFor) {
        Iterator<Map.Entry<String, String>> it = backupFiles.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String licenseFileName = new File(entry.getKey()).getName();
            LicensedModule licensedModuleForLicenseFile = LicensedModule.getLicensedModuleForLicenseFile(licenseFileName);
            // Removing through the iterator is required, because removing from the map while
            // looping over its entry set throws ConcurrentModificationException.
            if (licenseModulesToSkipBackUpFor.contains(licensedModuleForLicenseFile)) {
                it.remove();
            }
        }

        revert();
    }

    private boolean deleteIfExists(String filePath) {
        File file = new File(filePath);
        return !file.exists() || file.delete();
    }

    private void createBackupForFile(File licenseFile) throws IOException {
        if (!licenseFile.exists()) {
            return;
        }
        String licenseFileName = licenseFile.getName();
        // Relies on a dot in the name; for example, license.key gives the prefix license and the
        // suffix .key.
        String name = licenseFileName.substring(0, licenseFileName.lastIndexOf("."));
        String extension = licenseFileName.substring(licenseFileName.lastIndexOf("."));
        File backupFile = File.createTempFile(name, extension);
        FileUtils.copyFile(licenseFile, backupFile);
        backupFiles.put(licenseFile.getAbsolutePath(), backupFile.getAbsolutePath());
        licenseFile.delete();
    }
}
