// Stand-in for the functional-test platform's icon cache (no part holds the platform): icons by path
// and state, loaded once; a missing image is a blank placeholder.
package com.eviware.soapui.support.svg;

import com.eviware.soapui.support.UISupport;

import javax.swing.ImageIcon;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SVGCollectionManager {
    private static final Map<String, ImageIcon> icons = new ConcurrentHashMap<>();

    public static ImageIcon getOrCreateImage(String path, SVGIconState state) {
        return icons.computeIfAbsent(path + "#" + state, key -> UISupport.createImageIcon(path));
    }
}
