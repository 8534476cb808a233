// Stand-in for the functional-test platform's commit of a project's history (no part holds the platform).
package com.eviware.soapui.plugins.vcs;

import java.util.Date;

public class HistoryEntry {
    private final String id;
    private final String author;
    private final String message;
    private final Date date;

    public HistoryEntry(String id, String author, String message, Date date) {
        this.id = id;
        this.author = author;
        this.message = message;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getMessage() {
        return message;
    }

    public Date getDate() {
        return date;
    }
}
