// Stand-in helper of the functional-test platform's config types: a live list of the child elements
// of one name, each wrapped; removing from it removes the element (no part holds the platform).
package com.eviware.soapui.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ConfigList<T extends ModelItemConfig> extends AbstractList<T> {
    private final Element parent;
    private final String name;
    private final Function<Element, T> wrapper;

    public ConfigList(Element parent, String name, Function<Element, T> wrapper) {
        this.parent = parent;
        this.name = name;
        this.wrapper = wrapper;
    }

    private List<Element> elements() {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    @Override
    public T get(int index) {
        return wrapper.apply(elements().get(index));
    }

    @Override
    public int size() {
        return elements().size();
    }

    @Override
    public T remove(int index) {
        Element element = elements().get(index);
        parent.removeChild(element);
        return wrapper.apply(element);
    }
}
