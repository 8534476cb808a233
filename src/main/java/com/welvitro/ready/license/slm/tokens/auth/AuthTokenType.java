package com.welvitro.ready.license.slm.tokens.auth;

/**
 * The kind of an auth token, read case-insensitively from its "type" or "token_type".
 */
public enum AuthTokenType {
    NONE,
    API,
    DESKTOP
}
