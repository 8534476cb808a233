/*
 * Issues and verifies short-lived HS512-signed JWTs that carry a user name and a WebSocket
 * token-type header. buildToken signs with a key held in a static field, and parseToken verifies
 * against that same key, so only tokens created in this running JVM can be parsed. The verified
 * result is exposed through an anonymous TokenData view that reads straight from the parsed claims
 * and header.
 */
package com.welvitro.ready.testserver.util;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwsHeader;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;
import io.jsonwebtoken.impl.crypto.MacProvider;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;

import javax.crypto.SecretKey;

public class JwtTokenUtils {

    private static final String TOKEN_TYPE_HEADER = "TokenType";
    /**
     * Generated once per class load and never stored, so any token issued before a restart fails
     * its signature check afterwards.
     */
    private static final SecretKey SIGNING_KEY = MacProvider.generateKey();
    private static final SignatureAlgorithm SIGNATURE_ALGORITHM = SignatureAlgorithm.HS512;


    private JwtTokenUtils() {
    }

    public static String buildToken(final String userName) {
        final JwtBuilder jwtBuilder = Jwts.builder();

        // The user name goes into the ID (jti) claim, not the subject; getUserName in parseToken
        // reads it back from there.
        jwtBuilder.setId(userName);

        jwtBuilder.setHeaderParam(TOKEN_TYPE_HEADER, "WebSocket");

        final Date issuedAt = Date.from(Instant.now());
        // Tokens live for two minutes, e.g. issued at 10:00:00 they expire at 10:02:00, after
        // which parseClaimsJws rejects them.
        final Date expiration = Date.from(Instant.now().plus(Duration.ofMinutes(2)));
        jwtBuilder.setIssuedAt(issuedAt);
        jwtBuilder.setExpiration(expiration);

        jwtBuilder.signWith(SIGNATURE_ALGORITHM, SIGNING_KEY);
        return jwtBuilder.compact();
    }

    public static TokenData parseToken(final String token) {
        final Jws<Claims> jws = Jwts.parser()
                .setSigningKey(SIGNING_KEY)
                .parseClaimsJws(token);

        final JwsHeader header = jws.getHeader();

        // Runs only after the signature has been verified, and also requires the header to name
        // HS512; any other algorithm raises a SignatureException.
        if (!SIGNATURE_ALGORITHM.getValue().equals(header.getAlgorithm())) {
            throw new SignatureException("Invalid signature algorithm provided");
        }

        return new TokenData() {
            @Override
            public String getToken() {
                return token;
            }

            @Override
            public Date getIssuedAt() {
                return jws.getBody().getIssuedAt();
            }

            @Override
            public Date getExpiration() {
                return jws.getBody().getExpiration();
            }

            @Override
            public String getType() {
                return (String) jws.getHeader().get(TOKEN_TYPE_HEADER);
            }

            @Override
            public String getUserName() {
                return jws.getBody().getId();
            }
        };
    }

}
