// Stand-in for the functional-test platform's SVG colour replacement (provisional for the dashboard): one colour
// written in the SVG text and the colour drawn in its place.
package com.eviware.soapui.support.svg;

public class SVGColorReplacementEntry {
    private final String from;
    private final String to;

    public SVGColorReplacementEntry(String from, String to) {
        this.from = from;
        this.to = to;
    }

    String apply(String svg) {
        return svg.replace(from, to);
    }
}
