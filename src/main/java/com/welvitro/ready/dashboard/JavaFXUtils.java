package com.welvitro.ready.dashboard;

import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.eviware.soapui.support.icons.ImagePath;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import javax.swing.ImageIcon;

/**
 * Helpers for the JavaFX parts of the dashboard inside the Swing window.
 */
public class JavaFXUtils {

    private static final String ELLIPSIS = "...";

    private JavaFXUtils() {
    }

    /**
     * A Swing panel that hosts a JavaFX scene. The JavaFX platform keeps running when such a panel
     * is closed, so the next one can start again.
     */
    public static JFXPanel createStyledContainer() {
        JFXPanel panel = new JFXPanel();
        Platform.setImplicitExit(false);
        return panel;
    }

    public static Image createFxIcon(String path) {
        return createFxIcon(path, true);
    }

    /**
     * The image at the class path location; a missing image is blank. Without background loading
     * the pixels can be read at once.
     */
    public static Image createFxIcon(String path, boolean backgroundLoading) {
        return SwingFXUtils.toFXImage(toBufferedImage(ImageLoaderSingleton.INSTANCE.load(path)), null);
    }

    /**
     * The icon of the current theme.
     */
    public static Image toThemedIcon(String path) {
        return createFxIcon(ImagePath.themed(path).getPath(), false);
    }

    /**
     * A copy in which every visible pixel has the inverse of baseColor, keeping its transparency.
     */
    public static BufferedImage createInvertedMonochromeFxIcon(BufferedImage image, int baseColor) {
        BufferedImage inverted = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int invertedColor = ~baseColor & 0x00ffffff;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int alpha = image.getRGB(x, y) & 0xff000000;
                inverted.setRGB(x, y, alpha | invertedColor);
            }
        }
        return inverted;
    }

    /**
     * A copy with every pixel of color from (ARGB) replaced by color to.
     */
    public static Image changeFxIconColor(Image image, int from, int to) {
        int width = (int) image.getWidth();
        int height = (int) image.getHeight();
        WritableImage changed = new WritableImage(width, height);
        PixelReader reader = image.getPixelReader();
        PixelWriter writer = changed.getPixelWriter();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int argb = reader.getArgb(x, y);
                writer.setArgb(x, y, argb == from ? to : argb);
            }
        }
        return changed;
    }

    public static void ensureRunInFXThread(Runnable runnable) {
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }

    /**
     * The text cut to fit maxWidth in font, ending in "..." when cut.
     */
    public static String truncateToLayoutBoundsWidth(String text, double maxWidth, Font font) {
        if (text == null || width(text, font) <= maxWidth) {
            return text;
        }
        for (int length = text.length() - 1; length > 0; length--) {
            String truncated = text.substring(0, length) + ELLIPSIS;
            if (width(truncated, font) <= maxWidth) {
                return truncated;
            }
        }
        return ELLIPSIS;
    }

    private static double width(String text, Font font) {
        Text measured = new Text(text);
        measured.setFont(font);
        return measured.getLayoutBounds().getWidth();
    }

    private static BufferedImage toBufferedImage(ImageIcon icon) {
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        icon.paintIcon(null, graphics, 0, 0);
        graphics.dispose();
        return image;
    }
}
