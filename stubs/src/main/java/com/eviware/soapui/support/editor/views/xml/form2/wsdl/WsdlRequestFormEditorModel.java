// Stand-in for the functional-test platform's form model of a SOAP request (no part holds the
// platform): the particles of the elements of its body, or of its whole XML without an envelope.
package com.eviware.soapui.support.editor.views.xml.form2.wsdl;

import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.support.editor.views.xml.form2.model.FormEditorParticle;
import com.eviware.soapui.support.editor.views.xml.form2.model.SequenceEditorParticle;
import com.eviware.soapui.support.editor.views.xml.form2.xml.ContainerXmlEditorParticle;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WsdlRequestFormEditorModel {
    private FormEditorParticle rootParticle = new SequenceEditorParticle("Form editor is not applicable for this request");

    public WsdlRequestFormEditorModel(AbstractHttpRequest<?> request) {
        setXml(request.getRequestContent());
    }

    public void setXml(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            NodeList bodies = root.getElementsByTagNameNS("*", "Body");
            rootParticle = new ContainerXmlEditorParticle(bodies.getLength() > 0 ? (Element) bodies.item(0) : root);
        } catch (Exception e) {
            rootParticle = new SequenceEditorParticle("Form editor is not applicable for this request");
        }
    }

    public FormEditorParticle getRootParticle() {
        return rootParticle;
    }
}
