/*
 * Keeps one cached ExternalDataToken in step with a file-backed store, wrapping every load in
 * lock(false) and every save in lock(true), each released in a finally block. acquireToken fills
 * the cache from the file. refreshToken reloads, overlays whichever Params inputs are non-null,
 * and saves. removeToken blanks the auth and user fields and saves the result. releaseToken only
 * drops the cache and leaves the file untouched.
 */
package com.welvitro.ready.license.slm.tokens.external;

import com.welvitro.ready.license.slm.tokens.TokenDispatcher;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.auth.AuthTokenType;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalDataTokenDispatcher implements TokenDispatcher<ExternalDataToken, ExternalDataTokenDispatcher.Params> {

	/**
	 * The parameter is unused. A null load keeps any previously cached token. The finally block
	 * guarantees the cache is non-null afterwards, even when load throws and the exception
	 * propagates.
	 */
	@Override
	public void acquireToken(Params ignore) {
		externalDataTokenStorage.lock(false);
		try {
			ExternalDataToken token = externalDataTokenStorage.load();
			if (token != null) {
				this.externalDataToken = token;
			}
		} finally {
			externalDataTokenStorage.unlock();
			if (this.externalDataToken == null) {
				this.externalDataToken = new ExternalDataToken();
			}
		}
	}

	@Override
	public void refreshToken(Params params) {
		// Reloading first means fields absent from params keep their stored values. For example,
		// params holding only a fingerprint change hostUUID and leave the auth and user fields as
		// they were saved.
		this.acquireToken(null);

		AuthToken authToken = params.getAuthToken();
		if (authToken != null) {
			this.externalDataToken.setAuthToken(authToken.getToken());
			this.externalDataToken.setAuthTokenType(authToken.getType());
		}

		FingerprintToken fingerprintToken = params.getFingerprintToken();
		if (fingerprintToken != null) {
			this.externalDataToken.setHostUUID(fingerprintToken.getUuid());
		}

		UserProfile userProfile = params.getUserProfile();
		if (userProfile != null) {
			this.externalDataToken.setUserEmail(userProfile.getEmail());
			this.externalDataToken.setUserName(userProfile.getDisplayName());
			this.externalDataToken.setUserUUID(userProfile.getUuid());
		}

		// Takes the write lock (true), where reads in this class use lock(false).
		externalDataTokenStorage.lock(true);
		try {
			LOGGER.debug("Refreshing smartbear.auth and saving it");
			externalDataTokenStorage.save(this.externalDataToken);
		} finally {
			externalDataTokenStorage.unlock();
		}
	}

	@Override
	public void releaseToken() {
		this.externalDataToken = null;
	}

	/**
	 * Does nothing when nothing was acquired. Otherwise it clears the auth and user fields but
	 * keeps the host UUID, then writes the token back rather than deleting the file.
	 */
	@Override
	public void removeToken() {
		if (this.externalDataToken != null) {
			this.externalDataToken.setAuthToken(null);
			this.externalDataToken.setAuthTokenType(AuthTokenType.NONE);
			this.externalDataToken.setUserEmail(null);
			this.externalDataToken.setUserName(null);
			this.externalDataToken.setUserUUID(null);
			externalDataTokenStorage.lock(true);
			try {
				LOGGER.debug("Remove smartbear.auth");
				externalDataTokenStorage.save(this.externalDataToken);
			} finally {
				externalDataTokenStorage.unlock();
			}
		}
	}

	@Override
	public ExternalDataToken getToken() {
		return this.externalDataToken;
	}

	/**
	 * True whenever a token is cached, regardless of its contents or the argument. After
	 * acquireToken it therefore stays true until releaseToken.
	 */
	@Override
	public boolean isTokenValid(boolean isExternalCheckNeeded) {
		if (this.externalDataToken != null) {
			return true;
		}

		return false;
	}

	/**
	 * Checks the file, not the cache. A stored token counts only if its auth token is non-blank,
	 * so a file written by removeToken reports false.
	 */
	@Override
	public boolean hasStoredToken() {
		if (externalDataTokenStorage.isExists()) {
			externalDataTokenStorage.lock(false);
			try {
				ExternalDataToken token = externalDataTokenStorage.load();
				if (token == null) {
					return false;
				}
				return StringUtils.isNotBlank(token.getAuthToken());
			} finally {
				externalDataTokenStorage.unlock();
			}
		}
		return false;
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(ExternalDataTokenDispatcher.class);

	private final ExternalDataTokenStorage externalDataTokenStorage = new ExternalDataTokenStorage();
	private ExternalDataToken externalDataToken;

	/**
	 * Optional inputs for refreshToken. Each field left null keeps the matching stored values
	 * unchanged.
	 */
	public static class Params {
		private AuthToken authToken;
		private UserProfile userProfile;
		private FingerprintToken fingerprintToken;

		public Params() {
		}

		public AuthToken getAuthToken() {
			return authToken;
		}

		public void setAuthToken(AuthToken authToken) {
			this.authToken = authToken;
		}

		public UserProfile getUserProfile() {
			return userProfile;
		}

		public void setUserProfile(UserProfile userProfile) {
			this.userProfile = userProfile;
		}

		public FingerprintToken getFingerprintToken() {
			return fingerprintToken;
		}

		public void setFingerprintToken(FingerprintToken fingerprintToken) {
			this.fingerprintToken = fingerprintToken;
		}
	}
}
