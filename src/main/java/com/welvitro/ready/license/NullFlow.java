/*
 * A LicenseFlow of type NONE: login and resume do nothing, and logout only asks the injected token
 * manager to log out.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;

import jakarta.inject.Inject;

public class NullFlow implements LicenseFlow {

  private final DefaultTokenManager defaultTokenManager;

  @Inject
  NullFlow(final DefaultTokenManager defaultTokenManager) {
    this.defaultTokenManager = defaultTokenManager;
  }

  /**
   * Empty, so logging in through this flow changes no state.
   */
  @Override
  public void login(final LicenseFlowParameters parameters) {

  }

  @Override
  public void logout() {
    defaultTokenManager.logout();
  }

  @Override
  public void resume(final LicenseFlowParameters parameters) {

  }

  @Override
  public LicenseFlowType getLicenseFlowType() {
    return LicenseFlowType.NONE;
  }
}
