/*
 * Builds JWT verifiers for RS256 tokens from public keys listed in a JWKS file on the classpath,
 * and caches one verifier per key id. On the first request for an id, getVerification creates a
 * TokenVerifier. That verifier finds the JWKS resource and picks the key with that id, or a
 * default id when the id is blank. It then wraps the key in an RS256 algorithm that can verify but
 * not sign.
 */
package com.welvitro.ready.license.slm.storage;

import com.auth0.jwk.InvalidPublicKeyException;
import com.auth0.jwk.Jwk;
import com.auth0.jwk.JwkException;
import com.auth0.jwk.JwkProvider;
import com.auth0.jwk.UrlJwkProvider;
import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.Verification;
import com.welvitro.ready.license.slm.exceptions.CorruptedTokenVerifierException;

import java.net.URL;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class TokenVerifier {
	
	private static final String JWKS_FILE_NAME = "jwks.json";
	
	private static final String JWKS_PRODUCT_KID = "sbl-v1";

	/**
	 * Keyed by the id as passed, so null and empty ids get separate entries even though both
	 * resolve to the default key.
	 */
	private static final HashMap<String, TokenVerifier> TOKEN_VERIFIER_CACHE = new HashMap<>();
	
	private Verification verification;
  
  private TokenVerifier(String keyId) throws CorruptedTokenVerifierException {
    initializeVerification(keyId);
  }
	
	public static Verification getVerification(String keyId) throws CorruptedTokenVerifierException {
		if(!TOKEN_VERIFIER_CACHE.containsKey(keyId)) {
			TOKEN_VERIFIER_CACHE.put(keyId, new TokenVerifier(keyId));
		}
		
		return TOKEN_VERIFIER_CACHE.get(keyId).verification;
	}
	
	
	private URL getJwksUrl() throws CorruptedTokenVerifierException {
		// The name has no leading slash, so the resource is looked up in this class's package.
		URL result = this.getClass().getResource(JWKS_FILE_NAME);
		
		if (result == null) {
			throw new CorruptedTokenVerifierException("Unable to find a JWKS file.");
		}
		
		return result;
	}
	
	private void initializeVerification(String keyId) throws CorruptedTokenVerifierException {
		if (verification != null) { 
			return;
		}
		
		URL jwksUrl = getJwksUrl();
		
		JwkProvider jwkProvider = new UrlJwkProvider(jwksUrl);
		
		Jwk publicKeySource;

		try {
			if(StringUtils.isBlank(keyId)) {
				publicKeySource = jwkProvider.get(JWKS_PRODUCT_KID);
			} else {
				publicKeySource = jwkProvider.get(keyId);
			}
		} catch (JwkException e) {
			throw new CorruptedTokenVerifierException(e.getMessage(), e);
		}
		
		RSAPublicKey rsaPublicKey;
		
		try {
			rsaPublicKey = (RSAPublicKey) publicKeySource.getPublicKey();
		} catch (InvalidPublicKeyException e) {
			throw new CorruptedTokenVerifierException(e.getMessage(), e);
		}
		
		// With no private key, the algorithm can only check signatures.
		Algorithm validationAlgorithm = Algorithm.RSA256(rsaPublicKey, null);
		// Stores a builder; callers add their claim checks and build the verifier from it.
		verification = JWT.require(validationAlgorithm);
	}

}
