// Stand-in helper of the functional-test platform: the tag ids (<tagId> children) of a config element.
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.ModelItemConfig;
import org.w3c.dom.Node;

import java.util.HashSet;
import java.util.Set;

final class TagSupport {
    private TagSupport() {
    }

    static Set<String> tagIds(ModelItemConfig config) {
        Set<String> ids = new HashSet<>();
        for (Node node = config.getDomNode().getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("tagId".equals(node.getNodeName())) {
                ids.add(node.getTextContent().trim());
            }
        }
        return ids;
    }
}
