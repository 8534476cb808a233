// Stand-in for the functional-test platform's image loader: icons from the class path; a missing
// image is a blank placeholder (no part holds the platform).
package com.eviware.soapui.support.icons;

import com.eviware.soapui.support.UISupport;

import javax.swing.ImageIcon;
import java.net.URL;

public enum ImageLoaderSingleton {
    INSTANCE;

    public ImageIcon load(String path) {
        return UISupport.createImageIcon(path);
    }

    public ImageIcon load(ImagePath path) {
        return load(path.getPath());
    }

    public URL resolveUrl(String path) {
        return UISupport.getImageResourceUrl(path);
    }
}
