/*
 * Persists user profiles in the file "user-profile.dat" and rebuilds them from the stored text.
 * Saving is skipped for null or unknown profiles, so the "Unknown User" placeholder is never
 * written.
 */
package com.welvitro.ready.license.slm.tokens.user;

import com.welvitro.ready.license.slm.storage.FileBasedTokenStorage;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;

public class UserProfileStorage extends FileBasedTokenStorage<UserProfile, AuthToken> {
  private static final String TOKEN_FILE_NAME = "User-Profile".toLowerCase();

  @Override
  protected UserProfile stringToToken( String tokenString, AuthToken authToken ) {
    // The auth token is ignored; a reloaded profile never allows password reset and is never
    // marked temporary.
    return new UserProfile(tokenString, false);
  }

  @Override
  public boolean save(UserProfile token) {
    if(token == null || token.isUnknown()){
      return false;
    } else {
      return super.save(token);
    }
  }

  @Override
  protected String getTokenFileName() {
    return TOKEN_FILE_NAME + ".dat";
  }
}
