/*
 * Issues and checks short-lived signed JWTs for WebSocket use. buildToken signs a token with a key
 * made when the class loads, and parseToken checks the token against that same key and exposes its
 * claims through TokenData. The key is never stored, so a token signed before the JVM restarted
 * fails the check.
 */
package com.welvitro.ready.testserver.util;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.impl.crypto.MacProvider;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;

import javax.crypto.SecretKey;

public class TokenUtils {
    private static final String TOKEN_TYPE_HEADER = "TokenType";
    /**
     * One random HMAC key per class load, shared by buildToken and parseToken.
     */
    private static final SecretKey signingKey = MacProvider.generateKey();

    private TokenUtils(){
        // Not Instantiable
    }

    public static String buildToken(String userId){
        JwtBuilder builder = Jwts.builder();
        // The user id goes into the JWT id claim, which getUserName reads back.
        builder.setId(userId);
        builder.setHeaderParam(TOKEN_TYPE_HEADER, "WebSocket");
        Date issuedAt = Date.from(Instant.now());
        // Each token expires 120 seconds after it is issued.
        Date exp = Date.from(Instant.now().plus(Duration.ofMinutes(2)));
        builder.setIssuedAt(issuedAt);
        builder.setExpiration(exp);
        builder.signWith(SignatureAlgorithm.HS512, signingKey);
        return builder.compact();
    }

    public static TokenData parseToken(String tokenString){
        // jjwt's parseClaimsJws throws if the signature does not match or the token has expired,
        // so a TokenData is only returned for a token that passes both checks.
        Jwt jwt = Jwts.parser().setSigningKey(signingKey).parseClaimsJws(tokenString);
        return new TokenData() {
            @Override
            public String getToken() {
                return tokenString;
            }

            @Override
            public Date getIssuedAt() {
                return ((Claims)jwt.getBody()).getIssuedAt();
            }

            @Override
            public Date getExpiration() {
                return ((Claims)jwt.getBody()).getExpiration();
            }

            @Override
            public String getType() {
                // The type comes from the JWT header, where buildToken set it to "WebSocket", not
                // from the claims.
                return (String) jwt.getHeader().get(TOKEN_TYPE_HEADER);
            }

            @Override
            public String getUserName() {
                return ((Claims)jwt.getBody()).getId();
            }
        };
    }


}
