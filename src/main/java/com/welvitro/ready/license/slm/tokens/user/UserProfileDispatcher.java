/*
 * Manages the single in-memory user profile and keeps it in step with the file store. A call to
 * acquireToken either clears everything (when there is no auth token), loads from storage
 * (load-only mode), or fetches a fresh profile through the injected function and saves it. When
 * fetching fails or nothing is stored, it falls back to a profile built from external data. Each
 * storage read, write or delete is wrapped in lock/unlock with unlock in a finally block.
 */
package com.welvitro.ready.license.slm.tokens.user;

import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.exceptions.InvalidUserProfileExceptionUnchecked;
import com.welvitro.ready.license.slm.tokens.TokenDispatcher;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.auth.AuthTokenType;
import com.welvitro.ready.license.slm.tokens.external.ExternalDataToken;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserProfileDispatcher implements TokenDispatcher<UserProfile, UserProfileDispatcher.Params> {
  private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);
  private final UserProfileStorage userProfileStorage;
  private UserProfile userProfile;
  /**
   * Turns an auth token into a profile; it is called only for auth tokens that are not of type
   * API.
   */
  private final Function<AuthToken, UserProfile> rawUserProfileFn;

  public UserProfileDispatcher(Function<AuthToken, UserProfile> rawUserProfileFn) {
    this.rawUserProfileFn = rawUserProfileFn;
    this.userProfileStorage = new UserProfileStorage();
  }

  private void createTokenFromExternalData(Params params){
    ExternalDataToken externalDataToken = params.getExternalDataToken();
    if (externalDataToken == null) {
      return;
    }
    String userEmail = externalDataToken.getUserEmail();
    String userName = externalDataToken.getUserName();
    String userUuid = externalDataToken.getUserUUID();
    // All three values must be non-blank, or no profile is created. createToken can still return
    // null, and the storage's save then writes nothing.
    if (StringUtils.isNotBlank(userEmail) && StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(userUuid)) {
      this.userProfile = UserProfile.createToken(userName, userEmail, userUuid);
      this.userProfileStorage.lock(true);
      try {
        this.userProfileStorage.save(userProfile);
      } finally {
        this.userProfileStorage.unlock();
      }
      licenseLog.debug(String.format("The %s token has been loaded from the shared data file.", "User-Profile"));
    }
  }

  private void loadToken(Params params){
    this.userProfileStorage.lock(false);
    try {
      AuthToken authToken = params.getAuthToken();
      // A stored profile wins, and no external data is consulted.
      this.userProfile = this.userProfileStorage.load(authToken);
      if (this.userProfile != null) {
        return;
      }
    }
    finally {
      this.userProfileStorage.unlock();
    }

    // Runs only after the lock above has been released, because the fallback takes the storage
    // lock itself.
    createTokenFromExternalData(params);
  }

  @Override
  public void acquireToken(Params params) {
    if (params.authToken == null) {
      // A missing auth token means logout: the profile is cleared in memory and the stored file is
      // deleted.
      this.removeToken();
      return;
    }

    try {
      if(params.isShouldLoadOnly()){
        loadToken(params);
        return;
      }

      // API auth tokens never fetch a profile, so the current in-memory profile, possibly null, is
      // left unchanged.
      if (AuthTokenType.API != params.authToken.getType()) {
        this.userProfileStorage.lock(true);
        try {
          this.userProfile = getUserProfile(params.authToken);
          this.userProfileStorage.save(this.userProfile);
        }
        catch (InvalidUserProfileExceptionUnchecked e) {
          licenseLog.debug("Exception while acquiring the authorization token.", e);
          // A profile that fails to fetch falls back to the stored copy and then to external data.
          loadToken(params);
        }
        finally {
          this.userProfileStorage.unlock();
        }
      }
    }
    finally {
      // Logs the login only when some path above produced a profile.
      if (this.userProfile != null) {
        licenseLog.info(String.format("%s has logged in.", this.userProfile.getDisplayName()));
      }
    }
  }

  private UserProfile getUserProfile(AuthToken authToken) {
    return rawUserProfileFn.apply(authToken);
  }

  @Override
  public void refreshToken(Params params) {
    // Deleting the stored file first means a failed fetch cannot fall back to the old stored
    // profile, only to external data.
    this.removeToken();
    this.acquireToken(params);
  }

  @Override
  public void releaseToken() {
    // Clears the in-memory copy only; the stored file is kept.
    this.userProfile = null;
  }

  @Override
  public void removeToken() {
    this.releaseToken();

    this.userProfileStorage.lock(true);
    try {
      this.userProfileStorage.remove();
    }
    finally {
      this.userProfileStorage.unlock();
    }
  }

  @Override
  public UserProfile getToken() {
    return this.userProfile;
  }

  @Override
  public boolean isTokenValid(boolean isExternalCheckNeeded) {
    // Ignores its argument: the token counts as valid exactly when a profile is held in memory.
    return (this.userProfile != null) ? true : false;
  }

  @Override
  public boolean hasStoredToken() {
    return this.userProfileStorage.isExists();
  }

  /**
   * Inputs for acquireToken; a null authToken selects the logout path regardless of the other
   * fields.
   */
  public static class Params {

    private AuthToken authToken;
    private ExternalDataToken externalDataToken;
    private boolean shouldLoadOnly;

    public AuthToken getAuthToken() {
      return authToken;
    }

    public void setAuthToken(AuthToken authToken) {
      this.authToken = authToken;
    }

    public ExternalDataToken getExternalDataToken() {
      return externalDataToken;
    }

    public void setExternalDataToken(ExternalDataToken externalDataToken) {
      this.externalDataToken = externalDataToken;
    }

    public boolean isShouldLoadOnly() {
      return shouldLoadOnly;
    }

    public void setShouldLoadOnly(boolean shouldLoadOnly) {
      this.shouldLoadOnly = shouldLoadOnly;
    }
  }
}
