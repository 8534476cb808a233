/*
 * A JavaFX button that shows an SVG icon and swaps it for an inverted monochrome copy while the
 * mouse is over it. The theme decides which image is the resting one: in a light theme the plain
 * image rests and the inverted one shows on hover, in a dark theme the reverse. The inverted copy
 * is built once, on first use, and cached. With a blank image path the button gets no graphic and
 * no hover handlers.
 */
package com.welvitro.ready.dashboard.tiles.components;

import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.eviware.soapui.support.svg.SvgImage;
import com.eviware.soapui.ui.common.ThemeUtils;
import com.welvitro.ready.dashboard.JavaFXUtils;

import java.awt.image.BufferedImage;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;

import org.apache.commons.lang3.StringUtils;

public class ButtonWithInvertibleIcon extends Button {
    private static final int ICON_TEXT_GAP = 5;
    /**
     * Colour handed to JavaFXUtils.createInvertedMonochromeFxIcon when the inverted image is
     * built, fixed for the life of the button.
     */
    private final int baseColor;
    private BufferedImage baseImage;
    private BufferedImage invertedImage;
    private ImageView imageView;

    public ButtonWithInvertibleIcon(String text, String imagePath, int baseColor) {
        super(text);
        this.baseColor = baseColor;
        if (StringUtils.isNotBlank(imagePath)) {
            baseImage = SvgImage.createFX(ImageLoaderSingleton.INSTANCE.resolveUrl(imagePath));
            imageView = new ImageView(SwingFXUtils.toFXImage(getCurrentThemeImage(), null));
            setGraphic(imageView);
            setGraphicTextGap(ICON_TEXT_GAP);
            // The theme is read again on every enter and exit, so a theme switch after
            // construction shows up at the next hover.
            setOnMouseEntered(event -> imageView.setImage(SwingFXUtils.toFXImage(getCurrentThemeInvertedImage(), null)));
            setOnMouseExited(event -> imageView.setImage(SwingFXUtils.toFXImage(getCurrentThemeImage(), null)));
        }
    }

    private BufferedImage getCurrentThemeImage() {
        return ThemeUtils.isLightTheme() ? baseImage : getInvertedImage();
    }

    private BufferedImage getCurrentThemeInvertedImage() {
        return ThemeUtils.isLightTheme() ? getInvertedImage() : baseImage;
    }

    public BufferedImage getBaseImage() {
        return baseImage;
    }

    public BufferedImage getInvertedImage() {
        // Built on the first call and then reused; when no image path was given, baseImage is null
        // and this returns null.
        if (invertedImage == null && baseImage != null) {
            invertedImage = JavaFXUtils.createInvertedMonochromeFxIcon(baseImage, baseColor);
        }
        return invertedImage;
    }
}
