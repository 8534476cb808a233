// Stand-in base of the functional-test platform's JUnit report documents (no part holds the platform).
package com.eviware.soapui.junit;

import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Document;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.IOException;
import java.io.Writer;

public abstract class JUnitDocument {
    protected final Document document = newDocument();

    private static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Document getDomNode() {
        return document;
    }

    /** Writes the document without an XML declaration; the options are not needed by this stand-in. */
    public void save(Writer writer, XmlOptions options) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(writer));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
