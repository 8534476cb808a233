package com.welvitro.ready.license.protection.gson;

import java.util.Date;

/**
 * One activation of a license, as the license server lists it.
 */
public class Activation {
    private String user;
    private Date date;
    private String host;

    public String getUser() {
        return user;
    }

    public Date getDate() {
        return date;
    }

    public String getHost() {
        return host;
    }
}
