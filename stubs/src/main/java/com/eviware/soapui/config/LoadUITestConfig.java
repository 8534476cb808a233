// Stand-in for the functional-test platform's load test config: names the load project file
// (DOM wrapper; no part holds the platform).
package com.eviware.soapui.config;

import org.w3c.dom.Element;

public class LoadUITestConfig extends ModelItemConfig {
    public LoadUITestConfig(Element element) {
        super(element);
    }

    public String getLoaduiProject() {
        return attribute("loaduiProject");
    }

    public void setLoaduiProject(String loaduiProject) {
        setAttribute("loaduiProject", loaduiProject);
    }
}
