package com.welvitro.ready.testserver.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.ready.testserver.models.User;

import java.security.Principal;
import java.sql.Timestamp;

/**
 * A row of the users table, the authenticated principal, and the JSON body of the user routes.
 * The password is read from request bodies but never written into responses.
 */
public class UserDAO extends User implements Principal {

    @JsonProperty("id")
    private long id;
    @JsonProperty(value = "password", access = JsonProperty.Access.WRITE_ONLY)
    private String password;
    @JsonProperty("isAdmin")
    private Boolean admin;
    @JsonIgnore
    private Timestamp endTime;

    public UserDAO() {
    }

    public UserDAO(long id, String userName, String password, boolean admin, Timestamp endTime) {
        this.id = id;
        setUserName(userName);
        this.password = password;
        this.admin = admin;
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    @Override
    @JsonIgnore
    public String getName() {
        return getUserName();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean isAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }
}
