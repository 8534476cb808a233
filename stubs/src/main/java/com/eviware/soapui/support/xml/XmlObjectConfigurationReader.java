// Stand-in for the functional-test platform's reader of a step's XML settings (no part holds the platform).
package com.eviware.soapui.support.xml;

import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlObjectConfigurationReader {
    private final Element element;

    public XmlObjectConfigurationReader(XmlObject config) {
        Node node = config == null ? null : config.getDomNode();
        if (node != null && node.getNodeType() == Node.DOCUMENT_NODE) {
            node = ((org.w3c.dom.Document) node).getDocumentElement();
        }
        this.element = (Element) node;
    }

    /** The text of the first element of that name, else the attribute of that name, else the default. */
    public String readString(String name, String defaultValue) {
        if (element == null) {
            return defaultValue;
        }
        NodeList nodes = element.getElementsByTagName(name);
        if (nodes.getLength() > 0) {
            StringBuilder text = new StringBuilder();
            for (Node child = nodes.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    text.append(child.getNodeValue());
                }
            }
            return text.toString();
        }
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }
}
