package com.welvitro.ready.testserver.util;

import java.util.Date;

/**
 * Read view of a parsed token. The user name is taken from the token's ID claim.
 */
public interface TokenData {
    String getToken();
    /**
     * The date the token was created.
     * @return
     */
    Date getIssuedAt();
    /**
     * The date the token expires.
     * @return
     */
    Date getExpiration();

    /**
     * Just a type of a token
     * @return
     */
    String getType();
    /**
     * The name of the owner of the token
     * @return
     */
    String getUserName();
}
