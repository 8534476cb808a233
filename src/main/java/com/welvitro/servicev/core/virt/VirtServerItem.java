package com.welvitro.servicev.core.virt;

import java.util.Objects;

/**
 * A virt server that answered, known by its URL; the name is what the user sees.
 */
public class VirtServerItem {

    private final String url;
    private final String name;

    public VirtServerItem(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VirtServerItem && url.equals(((VirtServerItem) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
