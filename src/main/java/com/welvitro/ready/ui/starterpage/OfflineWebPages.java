package com.welvitro.ready.ui.starterpage;

/**
 * The starter pages shipped with the program, shown when the online page cannot be reached.
 */
public enum OfflineWebPages {
    SOAPUI_START_PAGE("/starter-pages/offline/current/soapui-pro-starter-page.html");

    private final String fileName;

    OfflineWebPages(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
