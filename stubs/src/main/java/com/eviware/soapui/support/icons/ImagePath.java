// Stand-in for the functional-test platform's themed image path (no part holds the platform).
package com.eviware.soapui.support.icons;

public class ImagePath {
    private final String path;

    private ImagePath(String path) {
        this.path = path;
    }

    public static ImagePath themed(String path) {
        return new ImagePath(path);
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
