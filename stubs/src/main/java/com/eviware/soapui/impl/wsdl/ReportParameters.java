// Stand-in for the functional-test platform's report parameters of a Pro test case or suite (no part
// holds the platform): properties kept in the <reportParameters> element of the owner's config.
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.ModelItemConfig;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ReportParameters extends AbstractTestPropertyHolderWsdlModelItem<ModelItemConfig> {
    private ReportParameters(ModelItemConfig config, AbstractWsdlModelItem<?> owner) {
        super(config, owner, null);
    }

    static ReportParameters of(AbstractWsdlModelItem<?> owner) {
        Element element = owner.getConfig().getDomNode();
        NodeList nodes = element.getElementsByTagName("reportParameters");
        Element parameters = nodes.getLength() > 0 ? (Element) nodes.item(0)
                : (Element) element.appendChild(element.getOwnerDocument().createElementNS(element.getNamespaceURI(), "reportParameters"));
        return new ReportParameters(new ModelItemConfig(parameters), owner);
    }

    @Override
    public String getPropertiesLabel() {
        return "Report Parameters";
    }
}
