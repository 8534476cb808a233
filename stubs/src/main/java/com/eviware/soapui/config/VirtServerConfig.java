// Stand-in for the functional-test platform's virt server config: the URL of a server that runs
// virtual services (DOM wrapper; no part holds the platform).
package com.eviware.soapui.config;

import org.w3c.dom.Element;

public class VirtServerConfig extends ModelItemConfig {
    public VirtServerConfig(Element element) {
        super(element);
    }

    public String getUrl() {
        return attribute("url");
    }

    public void setUrl(String url) {
        setAttribute("url", url);
    }
}
