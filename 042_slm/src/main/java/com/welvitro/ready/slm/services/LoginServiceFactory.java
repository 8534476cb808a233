/*
 * Hands out new instances of the default login and client-credentials token services per call.
 */
package com.welvitro.ready.slm.services;

public class LoginServiceFactory {
	public static LoginService getLoginService() {
		return new DefaultLoginService();
	}

	public static ClientCredentialsTokenService getClientCredentialsTokenService() {
		return new DefaultClientCredentialsTokenService();
	}
}
