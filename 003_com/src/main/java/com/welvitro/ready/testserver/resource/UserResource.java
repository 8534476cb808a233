/*
 * Serves the /v1 REST endpoints that list, read, create, update and delete user accounts and that
 * issue a token for the signed-in user. Each handler checks roles and, for most, a license. It
 * then validates the body and calls the user storage. After each successful write it records an
 * audit event. The storage handles are fetched once in the constructor and shared by every request
 * to this singleton. The private helpers hold the name comparison, field merging and password and
 * role checks used mainly by the update path.
 */
package com.welvitro.ready.testserver.resource;

import com.welvitro.ready.testserver.GuiceResourceProvider;
import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.dbi.UserStorageDBI;
import com.welvitro.ready.testserver.license.LicenseCheck;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.util.LicenseUtils;
import com.welvitro.ready.testserver.util.TokenUtils;

import io.dropwizard.auth.Auth;

import java.util.regex.Pattern;

import javax.annotation.security.RolesAllowed;
import javax.inject.Singleton;
import javax.validation.Valid;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.DELETE;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jdbi.v3.core.statement.UnableToExecuteStatementException;

@Path("/v1")
@Singleton
public class UserResource {

	private final UserStorageDBI userStorage;
	private final AuditStorageDBI auditStorage;

	/**
	 * A name must start with an alphanumeric, followed by groups of at most one period, hyphen or
	 * underscore and then an alphanumeric. So it ends alphanumeric and never doubles a separator:
	 * "a.b-c" matches, while "a..b", "a." and "_a" do not.
	 */
	private final static Pattern usernamePattern = Pattern.compile("[a-zA-Z0-9]([.\\-_]?[a-zA-Z0-9])*");

	public UserResource() {
		this.userStorage = GuiceResourceProvider.getUserStorageDBI();
		this.auditStorage = GuiceResourceProvider.getAuditStorageDBI();
	}

	@Path("users")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed("ADMIN")
	@LicenseCheck
	public Response getUsers() {
		return Response.ok().entity(userStorage.getAllActiveUsers()).build();
	}

	@Path("users/{username}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed("USER")
	public Response getCurrentUser(@Auth UserDAO authUser, @PathParam("username") String username) {
		// Admins skip the license test so they can still read accounts without an active license,
		// while other users get 403.
		if (LicenseUtils.hasNoActiveLicense() && !authUser.isAdmin()) {
			throw new ForbiddenException("ReadyAPI TestEngine license is not installed or has expired");
		}

		if (!authUser.isAdmin() && !isCurrentUser(authUser, username)) {
			throw new ForbiddenException();
		}
		UserDAO user = findUserByName(username);
		if (user == null) {
			throw new NotFoundException("User not found.");
		}
		return Response.ok().entity(user).build();
	}



	@Path("token")
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@RolesAllowed("USER")
	public Response getUserToken(@Auth UserDAO authUser) {
		return Response.ok().entity(TokenUtils.buildToken(authUser.getName())).build();
	}

	@Path("users")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed("ADMIN")
	@LicenseCheck
	public Response saveUser(@Auth UserDAO authUser, @Valid UserDAO user) {
		// Checks run in the order name length, name pattern, password length, and each failure
		// answers 422 before any storage call.
		if (StringUtils.isBlank(user.getName()) || user.getName().length() > 50) {
			throw new WebApplicationException("Need a username with max length 50", 422);
		}
		if (!usernamePattern.matcher(user.getName()).matches()) {
			throw new WebApplicationException("Username must start and end with an alphanumerical and can only contain alphanumerical, period, hyphen and underscore", 422);
		}
		if (StringUtils.isBlank(user.getPassword()) || user.getPassword().length() < 6 || user.getPassword().length() > 200) {
			throw new WebApplicationException("Need a password with length between 6 and 200", 422);
		}

		try {
			// A missing admin flag in the body counts as false, so a new user is an admin only
			// when the flag is true.
			userStorage.saveUser(user.getUserName(), user.getPassword(), Boolean.TRUE.equals(user.isAdmin()));
		} catch (UnableToExecuteStatementException e) {
			// A duplicate is recognised only by the unique constraint's name appearing in the
			// database error. It becomes 409 Conflict, and any other statement failure propagates
			// unchanged.
			if (StringUtils.containsIgnoreCase(e.getMessage(), "ux_users_username_end_time")) {
				throw new WebApplicationException(String.format("User '%s' already exists", user.getUserName()), e, Response.Status.CONFLICT);
			} else {
				throw e;
			}
		}

		auditStorage.addEvent(AuditEvent.createUserCreatedEvent(authUser.getUserName(), user));
		return Response.ok().entity(userStorage.getUserByName(user.getUserName())).build();
	}

	@Path("users/{username}")
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed("USER")
	@LicenseCheck
	public Response updateUser(@Auth UserDAO authUser, @PathParam("username") String username, UserDAO user) {
		// A null password passes here so an admin can change just the role; whether a password is
		// required is decided per branch below.
		if (user.getPassword() != null && (user.getPassword().length() < 6 || user.getPassword().length() > 200)) {
			throw new WebApplicationException("Password length needs to be between 6 and 200", 422);
		}
		UserDAO toBeUpdated = findUserByName(username);
		if (toBeUpdated == null) {
			throw new NotFoundException();
		} else if (isCurrentUser(authUser, username)) {
			rejectRoleChange(user);
			validatePassword(user);
			userStorage.updatePassword(username, user.getPassword());
			auditStorage.addEvent(AuditEvent.createPasswordChangedEvent(authUser.getUserName(), username));
		} else if (authUser.isAdmin()) {
			// Must be computed before applyUserChanges, which mutates toBeUpdated in place.
			// Example: stored admin false and body admin true give true, while body admin null
			// gives false.
			boolean roleChanged = user.isAdmin() != null && !user.isAdmin().equals(toBeUpdated.isAdmin());
			UserDAO changedUser = applyUserChanges(toBeUpdated, user);
			// Validates the merged record, so an admin may omit the password and the stored,
			// non-blank one is kept.
			validatePassword(changedUser);
			userStorage.updateUser(changedUser.getUserName(), changedUser.getPassword(), changedUser.isAdmin());
			auditStorage.addEvent(AuditEvent.createUserUpdatedEvent(authUser.getUserName(), changedUser.getPassword(), changedUser.isAdmin(), roleChanged, username));
		} else {
			throw new ForbiddenException();
		}
		return Response.ok().entity(userStorage.getUserByName(username)).build();
	}

	@Path("users/{username}")
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed("ADMIN")
	@LicenseCheck
	public Response deleteUser(@Auth UserDAO authUser, @PathParam("username") String username) {
		if (isCurrentUser(authUser, username)) {
			throw new ForbiddenException("Not allowed to delete own account.");
		}
		// The storage returns the affected row count; zero answers 404 and writes no audit event.
		int updatedRows = userStorage.deleteUser(username);
		if (updatedRows <= 0) {
			throw new NotFoundException();
		}
		auditStorage.addEvent(AuditEvent.createUserDeletedEvent(authUser.getUserName(), username));
		return Response.ok().build();
	}

	private UserDAO findUserByName(String username) {
		return userStorage.getUserByName(username);
	}

	private boolean isCurrentUser(UserDAO authUser, String username) {
		return authUser.getUserName().equals(username);
	}

	private UserDAO applyUserChanges(UserDAO toBeUpdated, UserDAO user) {
		// Only fields that are non-null in the request overwrite the stored record, which is
		// modified and returned.
		if (user.getPassword() != null) {
			toBeUpdated.setPassword(user.getPassword());
		}
		if (user.isAdmin() != null) {
			toBeUpdated.setAdmin(user.isAdmin());
		}
		return toBeUpdated;
	}

	private void validatePassword(UserDAO user) {
		// Null, empty and whitespace-only passwords answer 400, unlike the 422 used for length
		// errors.
		if (StringUtils.isBlank(user.getPassword())) {
			throw new BadRequestException("Password was missing.");
		}
	}

	private void rejectRoleChange(UserDAO user) {
		// Any role flag is rejected, even one equal to the current role.
		if (user.isAdmin() != null) {
			throw new ForbiddenException("Not allowed to change own Role.");
		}
	}

}
