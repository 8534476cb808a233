package com.welvitro.ready.testserver.resource;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.testserver.analytics.AnalyticsAction;
import com.welvitro.ready.testserver.analytics.SendAnalytics;
import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.license.LicenseDetailsMessage;
import com.welvitro.ready.testserver.license.LicenseHandler;
import com.welvitro.ready.testserver.license.LicenseUsageTokenRefresher;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.models.FloatingLicenseServerInfo;
import com.welvitro.ready.testserver.models.LicenseDetails;
import com.welvitro.ready.testserver.util.LicenseUtils;

import io.dropwizard.auth.Auth;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.annotation.security.RolesAllowed;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.validation.constraints.NotNull;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.media.multipart.FormDataParam;

/**
 * The TestEngine licence: show it, install it from a file or a floating licence server, remove
 * it, and ask for a new usage token. These routes work without a licence, so that one can be
 * installed.
 */
@Path("/v1/license")
@Singleton
@Produces(MediaType.APPLICATION_JSON)
public class LicenseResource {

    private final LicenseUtils licenseUtils;
    private final LicenseHandler licenseHandler;
    private final LicenseUsageTokenRefresher tokenRefresher;
    private final AuditStorageDBI auditStorage;

    @Inject
    public LicenseResource(LicenseUtils licenseUtils, LicenseHandler licenseHandler,
                           LicenseUsageTokenRefresher tokenRefresher, AuditStorageDBI auditStorage) {
        this.licenseUtils = licenseUtils;
        this.licenseHandler = licenseHandler;
        this.tokenRefresher = tokenRefresher;
        this.auditStorage = auditStorage;
    }

    @GET
    @RolesAllowed("USER")
    public LicenseDetails getLicense() {
        try {
            return licenseUtils.getLicenseDetails();
        } catch (LicenseException e) {
            throw new NotFoundException(e.getMessage());
        }
    }

    @POST
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @RolesAllowed("ADMIN")
    @SendAnalytics(AnalyticsAction.INSTALL_LICENSE)
    public LicenseDetails installLicense(@Auth UserDAO user, @NotNull @FormDataParam("file") InputStream licenseFile) throws Exception {
        // the licence installer finds the module by the file's name, up to its first '-'
        File file = File.createTempFile("TestEngine-", ".key");
        try {
            Files.copy(licenseFile, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            licenseHandler.installLicenseFromFile(file, null);
        } catch (InvalidLicenseException e) {
            throw new BadRequestException(e.getMessage(), e);
        } finally {
            Files.deleteIfExists(file.toPath());
        }
        return installed(user);
    }

    @POST
    @Path("floating")
    @Consumes(MediaType.APPLICATION_JSON)
    @RolesAllowed("ADMIN")
    @SendAnalytics(AnalyticsAction.INSTALL_LICENSE)
    public LicenseDetails installFloatingLicense(@Auth UserDAO user, @NotNull FloatingLicenseServerInfo server) throws Exception {
        licenseHandler.installFloatingLicense(server);
        return installed(user);
    }

    @DELETE
    @RolesAllowed("ADMIN")
    @SendAnalytics(AnalyticsAction.REMOVE_LICENSE)
    public void removeLicense(@Auth UserDAO user) {
        licenseHandler.deactivateLicense();
        auditStorage.addEvent(AuditEvent.createLicenseRemovedEvent(user.getUserName()));
        EventBus.getEventBus().postAsync(new LicenseDetailsMessage(null));
    }

    /**
     * Starts the licence usage token again after the refresher gave up.
     */
    @POST
    @Path("reclaim")
    @RolesAllowed("ADMIN")
    public LicenseDetails reclaimLicense() throws LicenseException {
        tokenRefresher.createLicenseToken(licenseUtils.getLicenseInfo());
        return licenseUtils.getLicenseDetails();
    }

    private LicenseDetails installed(UserDAO user) throws LicenseException {
        auditStorage.addEvent(AuditEvent.createLicenseInstalledEvent(user.getUserName()));
        LicenseDetails details = licenseUtils.getLicenseDetails();
        EventBus.getEventBus().postAsync(new LicenseDetailsMessage(details));
        return details;
    }
}
