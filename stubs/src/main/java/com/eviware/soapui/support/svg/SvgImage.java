// Stand-in for the functional-test platform's SVG image loader: renders with the
// jsvg library, after the given colour replacements.
package com.eviware.soapui.support.svg;

import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.geometry.size.FloatSize;
import com.github.weisj.jsvg.parser.SVGLoader;
import org.apache.commons.io.IOUtils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SvgImage {
    public static BufferedImage createFX(String resourcePath) {
        return createFX(SvgImage.class.getResource(resourcePath));
    }

    public static BufferedImage createFX(URL url) {
        return createFX(url, null);
    }

    public static BufferedImage createFX(URL url, SVGColorReplacementEntry[] colors) {
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            String svg = IOUtils.toString(in, StandardCharsets.UTF_8);
            if (colors != null) {
                for (SVGColorReplacementEntry color : colors) {
                    svg = color.apply(svg);
                }
            }
            SVGDocument document = new SVGLoader().load(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)));
            if (document == null) {
                return null;
            }
            FloatSize size = document.size();
            BufferedImage image = new BufferedImage(Math.max(1, (int) Math.ceil(size.width)),
                    Math.max(1, (int) Math.ceil(size.height)), BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            document.render(null, graphics);
            graphics.dispose();
            return image;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
