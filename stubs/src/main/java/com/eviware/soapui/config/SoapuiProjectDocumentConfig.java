// Stand-in for the functional-test platform's project document: reads and writes a project XML file
// with the JDK DOM (no part holds the platform).
package com.eviware.soapui.config;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoapuiProjectDocumentConfig {
    public static final String ROOT_ELEMENT = "soapui-project";

    private final Document document;

    private SoapuiProjectDocumentConfig(Document document) {
        this.document = document;
    }

    public ProjectConfig getSoapuiProject() {
        return new ProjectConfig(document.getDocumentElement());
    }

    public Document getDomNode() {
        return document;
    }

    public void save(OutputStream out) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public void save(File file) throws IOException {
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            save(out);
        }
    }

    public static class Factory {
        public static SoapuiProjectDocumentConfig newInstance() {
            Document document = builder().newDocument();
            document.appendChild(document.createElement(ROOT_ELEMENT));
            return new SoapuiProjectDocumentConfig(document);
        }

        public static SoapuiProjectDocumentConfig parse(InputStream in) throws IOException {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                // The whole tree is built now: nodes expanded lazily on first read break when a load
                // test's virtual users read the project from several threads at once.
                factory.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
                Document document = factory.newDocumentBuilder().parse(in);
                if (!ROOT_ELEMENT.equals(document.getDocumentElement().getNodeName())) {
                    throw new IOException("Not a project file: root element is " + document.getDocumentElement().getNodeName());
                }
                dropIndentation(document.getDocumentElement());
                return new SoapuiProjectDocumentConfig(document);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        public static SoapuiProjectDocumentConfig parse(File file) throws IOException {
            try (InputStream in = new java.io.FileInputStream(file)) {
                return parse(in);
            }
        }

        /**
         * Drops the blank text beside elements and comments, the indentation that save writes again, so that saving
         * an unchanged project writes the same bytes.
         */
        private static void dropIndentation(Node parent) {
            for (Node child = parent.getFirstChild(), next; child != null; child = next) {
                next = child.getNextSibling();
                if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().isBlank()
                        && (isMarkup(child.getPreviousSibling()) || isMarkup(next))) {
                    parent.removeChild(child);
                } else {
                    dropIndentation(child);
                }
            }
        }

        private static boolean isMarkup(Node node) {
            return node instanceof Element || node instanceof Comment;
        }

        private static javax.xml.parsers.DocumentBuilder builder() {
            try {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
