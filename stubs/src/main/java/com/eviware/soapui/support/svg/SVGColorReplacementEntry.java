// Stand-in for the functional-test platform's SVG colour replacement: one colour
// written in the SVG text (as #rrggbb) and the colour drawn in its place.
package com.eviware.soapui.support.svg;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGColorReplacementEntry {
    private final Color from;
    private final Color to;

    public SVGColorReplacementEntry(Color from, Color to) {
        this.from = from;
        this.to = to;
    }

    private static String hex(Color color) {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    String apply(String svg) {
        return Pattern.compile(Pattern.quote(hex(from)), Pattern.CASE_INSENSITIVE).matcher(svg)
                .replaceAll(Matcher.quoteReplacement(hex(to)));
    }
}
