/*
 * Serves the /v1 REST endpoints for user accounts and API tokens, backed by the injected user and
 * audit storage. Admins list, create and delete users. A user reads or updates its own record, and
 * admins may update anyone. Of the two token endpoints, GET builds a JWT from the caller's name,
 * while POST generates a random token and stores it against the caller's id; DELETE removes one
 * token or all of them. User creation, update and deletion add an audit event only after the
 * storage call returns.
 */
package com.welvitro.ready.testserver.resource;

import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.dbi.UserStorageDBI;
import com.welvitro.ready.testserver.license.LicenseCheck;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.models.Token;
import com.welvitro.ready.testserver.util.JwtTokenUtils;
import com.welvitro.ready.testserver.util.LicenseUtils;
import com.welvitro.ready.testserver.util.SecureRandomString;

import io.dropwizard.auth.Auth;

import java.util.regex.Pattern;

import javax.annotation.security.RolesAllowed;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;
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

	/**
	 * Used with matches(), so the whole name must fit: alphanumerics, with one '.', '-' or '_'
	 * allowed only between two alphanumerics. For example, "a.b-c" matches, while "a..b", ".a" and
	 * "a_" fail.
	 */
	private static final Pattern USERNAME_PATTERN = Pattern.compile("[a-zA-Z0-9]([.\\-_]?[a-zA-Z0-9])*");

	private final UserStorageDBI userStorage;
	private final AuditStorageDBI auditStorage;

	private LicenseUtils licenseUtils;

	@Inject
	public UserResource(UserStorageDBI userStorage, AuditStorageDBI auditStorage, LicenseUtils licenseUtils) {
		this.userStorage = userStorage;
		this.auditStorage = auditStorage;
		this.licenseUtils = licenseUtils;
	}

	@Path("users")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({"ADMIN"})
	@LicenseCheck
	public Response getUsers() {
		var users = userStorage.getAllActiveUsers();
		return Response.ok().entity(users).build();
	}

	@Path("users/{username}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({"USER"})
	public Response getCurrentUser(@Auth final UserDAO user, @PathParam("username") String username) {
		// A non-admin is refused while no license is active; an admin passes this gate either way.
		if (licenseUtils.hasNoActiveLicense() && !user.isAdmin()) {
			throw new ForbiddenException("ReadyAPI TestEngine license is not installed or has expired");
		}

		// A non-admin may read only its own record. The name comparison is a case-sensitive
		// equals.
		if (!user.isAdmin() && !isSameUser(user, username)) {
			throw new ForbiddenException();
		}

		var foundUser = findUserByName(username);
		if (foundUser == null) {
			throw new NotFoundException("User not found.");
		}

		return Response.ok().entity(foundUser).build();
	}

	@Path("token")
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@RolesAllowed({"USER"})
	public Response getUserToken(@Auth final UserDAO user) {
		// The token is built from the caller's name alone; nothing is written to storage here,
		// unlike the POST variant.
		return Response.ok().entity(JwtTokenUtils.buildToken(user.getName())).build();
	}

	@Path("token")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({"USER"})
	public Response createUserToken(@Auth final UserDAO user) {
		// The random value is stored under the caller's id and returned in a Token body.
		var tokenValue = SecureRandomString.generate();

		userStorage.storeToken(user.getId(), tokenValue);

		return Response.ok().entity(new Token().token(tokenValue)).build();
	}

	@Path("token")
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({"USER"})
	public Response deleteToken(@Auth final UserDAO user, @NotNull @Valid Token token) {
		int deletedCount;

		// An admin deletes by token value alone, whatever its owner. Anyone else deletes by id and
		// value, so another user's token matches no row.
		if (user.isAdmin()) {
			deletedCount = userStorage.deleteToken(token.getToken());
		} else {
			deletedCount = userStorage.deleteToken(user.getId(), token.getToken());
		}

		// Zero deleted rows means a 404. This covers an unknown token and, for non-admins, a token
		// owned by someone else.
		if (deletedCount == 0) {
			throw new NotFoundException();
		}

		return Response.ok().build();
	}

	@Path("tokens")
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({"USER"})
	public Response deleteTokens(@Auth final UserDAO user) {
		// Answers 200 even when the caller had no tokens.
		userStorage.deleteAllUserTokens(user.getId());

		return Response.ok().build();
	}

	@Path("users")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({"ADMIN"})
	@LicenseCheck
	public Response saveUser(@Auth final UserDAO user, @Valid UserDAO newUser) {
		// The name must be non-blank and at most 50 characters. A 51-character name gets 422.
		if (StringUtils.isBlank(newUser.getName()) || newUser.getName().length() > 50) {
			throw new WebApplicationException("Need a username with max length 50", 422);
		}

		if (!USERNAME_PATTERN.matcher(newUser.getName()).matches()) {
			throw new WebApplicationException(
				"Username must start and end with an alphanumerical and can only contain alphanumerical, period, hyphen and underscore",
				422);
		}

		// The password must be non-blank and 6 to 200 characters long. A 5-character password gets
		// 422.
		if (StringUtils.isBlank(newUser.getPassword()) || newUser.getPassword().length() < 6 || newUser.getPassword().length() > 200) {
			throw new WebApplicationException("Need a password with length between 6 and 200", 422);
		}

		try {
			// A missing admin flag (null) counts as false.
			userStorage.saveUser(newUser.getUserName(), newUser.getPassword(), Boolean.TRUE.equals(newUser.isAdmin()));
		} catch (UnableToExecuteStatementException e) {
			// A duplicate is recognised by the constraint name in the database error and answered
			// with 409. Any other statement failure is rethrown unchanged.
			if (StringUtils.containsIgnoreCase(e.getMessage(), "ux_users_username_end_time")) {
				throw new WebApplicationException(String.format("User '%s' already exists", newUser.getUserName()), e, Response.Status.CONFLICT);
			} else {
				throw e;
			}
		}

		// This runs only after the insert succeeded, so a refused creation leaves no audit event.
		auditStorage.addEvent(AuditEvent.createUserCreatedEvent(user.getUserName(), newUser));

		// The record is read back from storage, so the response shows what was stored rather than
		// the request body.
		return Response.ok().entity(userStorage.getUserByName(newUser.getUserName())).build();
	}

	@Path("users/{username}")
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({"USER"})
	@LicenseCheck
	public Response updateUser(@Auth final UserDAO user, @PathParam("username") String username, UserDAO updates) {
		// The length is checked only when a password is supplied. A missing password is handled
		// later by validatePassword.
		if (updates.getPassword() != null && (updates.getPassword().length() < 6 || updates.getPassword().length() > 200)) {
			throw new WebApplicationException("Password length needs to be between 6 and 200", 422);
		}

		UserDAO existingUser = findUserByName(username);
		if (existingUser == null) {
			throw new NotFoundException();
		}

		// The self branch is tested before the admin branch. An admin editing its own account
		// therefore follows the self rules: no role change, and a password is required.
		if (isSameUser(user, username)) {
			checkNotChangingOwnRole(updates);
			validatePassword(updates);

			// Only the password is written on this path.
			userStorage.updatePassword(username, updates.getPassword());

			auditStorage.addEvent(AuditEvent.createPasswordChangedEvent(user.getUserName(), username));
		} else if (user.isAdmin()) {
			// This must be computed before applyUpdates, which changes existingUser in place. For
			// example, stored false and requested true gives true, while requested null gives
			// false.
			boolean adminChanged = updates.isAdmin() != null && !updates.isAdmin().equals(existingUser.isAdmin());

			UserDAO updatedUser = applyUpdates(existingUser, updates);

			// Without a new password, updatedUser still holds the stored password value, so this
			// check fails only if that stored value is blank.
			validatePassword(updatedUser);

			// Without a new password the stored hash is kept as it is.
			if (updates.getPassword() == null) {
				userStorage.updateUserRaw(updatedUser.getUserName(), updatedUser.getPassword(), updatedUser.isAdmin());
			} else {
				userStorage.updateUser(updatedUser.getUserName(), updatedUser.getPassword(), updatedUser.isAdmin());
			}

			auditStorage.addEvent(AuditEvent.createUserUpdatedEvent(
					user.getUserName(),
					updatedUser.getPassword(),
					updatedUser.isAdmin(),
					adminChanged,
					username));
		} else {
			// A non-admin editing a different user is refused.
			throw new ForbiddenException();
		}

		return Response.ok().entity(userStorage.getUserByName(username)).build();
	}

	@Path("users/{username}")
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed("ADMIN")
	@LicenseCheck
	public Response deleteUser(@Auth final UserDAO user, @PathParam("username") String username) {
		// An admin cannot delete its own account.
		if (isSameUser(user, username)) {
			throw new ForbiddenException("Not allowed to delete own account.");
		}

		int deleted = userStorage.deleteUser(username);

		// No deleted row means a 404, and no audit event is written.
		if (deleted <= 0) {
			throw new NotFoundException();
		}

		auditStorage.addEvent(AuditEvent.createUserDeletedEvent(user.getUserName(), username));

		return Response.ok().build();
	}

	private UserDAO findUserByName(String username) {
		return userStorage.getUserByName(username);
	}

	private boolean isSameUser(UserDAO user, String username) {
		// A case-sensitive comparison of the caller's username with the path segment.
		return user.getUserName().equals(username);
	}

	/**
	 * Mutates and returns target. A null field in updates means "leave unchanged".
	 */
	private UserDAO applyUpdates(UserDAO target, UserDAO updates) {
		if (updates.getPassword() != null) {
			target.setPassword(updates.getPassword());
		}
		if (updates.isAdmin() != null) {
			target.setAdmin(updates.isAdmin());
		}

		return target;
	}

	private void validatePassword(UserDAO user) {
		// Null, empty or whitespace-only passwords get 400.
		if (StringUtils.isBlank(user.getPassword())) {
			throw new BadRequestException("Password was missing.");
		}
	}

	private void checkNotChangingOwnRole(UserDAO updates) {
		// Any non-null admin flag is refused, even one equal to the current role.
		if (updates.isAdmin() != null) {
			throw new ForbiddenException("Not allowed to change own Role.");
		}
	}

}
