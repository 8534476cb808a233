// Stand-in for the functional-test platform's view of an XML template's config (no part holds the platform).
package com.eviware.soapui.reporting.engine.jasper;

import com.eviware.soapui.config.XmlTemplatesTypeConfig;

public interface XmlTemplateInterface {
    XmlTemplatesTypeConfig getConfig();
}
