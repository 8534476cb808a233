package com.welvitro.ready.testserver.resource;

import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.license.LicenseCheck;

import io.dropwizard.jersey.params.AbstractParam;
import io.dropwizard.jersey.params.DateTimeParam;

import java.util.List;
import java.util.Optional;

import javax.annotation.security.RolesAllowed;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * The audit log for admins, filtered by user and time, newest first unless asked otherwise.
 */
@Path("/v1/auditlog")
@Singleton
@RolesAllowed("ADMIN")
@LicenseCheck
public class AuditLogResource {

    private final AuditStorageDBI auditStorage;

    @Inject
    public AuditLogResource(AuditStorageDBI auditStorage) {
        this.auditStorage = auditStorage;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public List<AuditEvent> getAuditLog(@QueryParam("userName") String userName,
                                        @QueryParam("from") Optional<DateTimeParam> from,
                                        @QueryParam("to") Optional<DateTimeParam> to,
                                        @QueryParam("order") @DefaultValue("DESC") String order) {
        // The order reaches the SQL as text, so only the two directions pass.
        String direction = order.toUpperCase();
        if (!direction.equals("ASC") && !direction.equals("DESC")) {
            throw new BadRequestException("order must be ASC or DESC");
        }
        // an absent bound is no bound (a DateTimeParam of no value would be the current time)
        return auditStorage.getAuditLogs(userName, from.map(AbstractParam::get).orElse(null), to.map(AbstractParam::get).orElse(null), direction);
    }
}
