// Stand-in for the functional-test platform's XML helpers (no part holds the platform).
package com.eviware.soapui.support.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.StringReader;
import java.io.StringWriter;

public class XmlUtils {
    public static String entitize(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String prettyPrintXml(String xml) {
        try {
            Document document = parse(xml);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            return xml;
        }
    }

    /** Counts of the document: [elements, attributes, text nodes]. */
    public static int[] getStats(String xml) {
        int[] stats = new int[3];
        try {
            count(parse(xml).getDocumentElement(), stats);
        } catch (Exception e) {
            return stats;
        }
        return stats;
    }

    private static void count(Node node, int[] stats) {
        if (node instanceof Element) {
            stats[0]++;
            stats[1] += node.getAttributes().getLength();
        } else if (node.getNodeType() == Node.TEXT_NODE && !node.getTextContent().trim().isEmpty()) {
            stats[2]++;
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            count(child, stats);
        }
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new StringReader(xml)));
    }
}
