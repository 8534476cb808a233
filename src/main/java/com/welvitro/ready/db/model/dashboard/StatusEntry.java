package com.welvitro.ready.db.model.dashboard;

/**
 * A status name, stored once and referenced by id.
 */
public class StatusEntry {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
