// Stand-in for the functional-test platform's report parameters of a Pro test case or suite (no part
// holds the platform): properties kept in the <reportParameters> element of the owner's config.
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.ModelItemConfig;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class ReportParameters extends AbstractTestPropertyHolderWsdlModelItem<ModelItemConfig> {
    private ReportParameters(ModelItemConfig config, AbstractWsdlModelItem<?> owner) {
        super(config, owner, null);
    }

    static ReportParameters of(AbstractWsdlModelItem<?> owner) {
        Element element = owner.getConfig().getDomNode();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("reportParameters".equals(node.getNodeName())) {
                return new ReportParameters(new ModelItemConfig((Element) node), owner);
            }
        }
        // Made apart: reading the parameters adds nothing to the file, the element is added with the first one.
        return new ReportParameters(new ModelItemConfig(element.getOwnerDocument().createElement("reportParameters"),
                owner.getConfig()), owner);
    }

    @Override
    public String getPropertiesLabel() {
        return "Report Parameters";
    }
}
