// Stand-in for the functional-test platform's form editor particle of an XML element, whose children
// are the particles of its child elements (no part holds the platform).
package com.eviware.soapui.support.editor.views.xml.form2.xml;

import com.eviware.soapui.support.editor.views.xml.form2.model.FormEditorParticle;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContainerXmlEditorParticle implements FormEditorParticle {
    private final String name;
    private final List<FormEditorParticle> children = new ArrayList<>();

    public ContainerXmlEditorParticle(Element element) {
        name = element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                children.add(new ContainerXmlEditorParticle((Element) child));
            }
        }
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return children.size();
    }

    public FormEditorParticle get(int index) {
        return children.get(index);
    }
}
