package com.welvitro.servicev.server.proxy;

import java.io.InputStream;

/**
 * A deployed virt's project zip as the server hands it back, with its auto-start flag.
 */
public class VirtDownloadData {

    private final InputStream projectContent;
    private final boolean autoStart;

    public VirtDownloadData(InputStream projectContent, boolean autoStart) {
        this.projectContent = projectContent;
        this.autoStart = autoStart;
    }

    public InputStream getProjectContent() {
        return projectContent;
    }

    public boolean isAutoStart() {
        return autoStart;
    }
}
