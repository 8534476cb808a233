// Stand-in for the functional-test platform's tag of test suites and cases (no part holds the
// platform). Tags are compared by name ignoring case; a name may hold no comma, since tag lists
// (such as the test server's tag filter) are comma separated.
package com.eviware.soapui.impl.wsdl.tags;

import java.util.Locale;

public class Tag implements Comparable<Tag> {
    private final String name;

    public Tag(String name) {
        this.name = name == null ? "" : name;
    }

    public boolean hasContent() {
        return !name.trim().isEmpty();
    }

    public boolean isValid() {
        return hasContent() && !name.contains(",");
    }

    /** Whether this tag's name holds the other's, ignoring case. */
    public boolean contains(Tag other) {
        return key().contains(other.key());
    }

    private String key() {
        return name.toLowerCase(Locale.ROOT);
    }

    public int compareTo(Tag other) {
        return key().compareTo(other.key());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Tag && key().equals(((Tag) other).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
