/*
 * Renders JavaFX charts, regions and legends to temporary PNG files, and rewrites axis tick marks
 * so only whole-number values keep a label. The chart and legend methods both end in regionToPng,
 * which snapshots a region through a viewport and writes the image with ImageIO to a temp file
 * that is deleted when the JVM exits. legendToPng assembles snapshots of a label and the legend
 * items in an off-screen VBox. It attaches that VBox as a Scene on the shared static fxPanel, and
 * access to that panel is serialized by synchronizing on it. Write failures come back as null, or
 * as an empty Optional from chartToPng.
 */
package com.welvitro.ready.dashboard.tiles;

import com.welvitro.ready.core.Logging;
import com.welvitro.ready.dashboard.JavaFXUtils;

import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Optional;

import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.Axis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import javax.imageio.ImageIO;

public class ChartBuilder {

	/**
	 * Shared host for the temporary legend scene. It is only touched inside a synchronized block
	 * on itself, so concurrent legend exports don't swap each other's scene.
	 */
	private static final JFXPanel fxPanel = JavaFXUtils.createStyledContainer();

	public static <T, E> XYChart.Series<T, E> createSeries(String seriesName) {
		XYChart.Series<T, E> series = new XYChart.Series<>();
		series.setName(seriesName);
		return series;
	}

	public static Optional<File> chartToPng(final XYChart xyChart) {
		return chartToPng(xyChart, xyChart.getWidth());
	}

	public static Optional<File> chartToPng(final XYChart xyChart, double maxWidth) {

		// Returns empty when the chart is wider than maxWidth. The one-argument overload passes
		// the chart's own width, so this check never returns empty for it.
		if (xyChart.getWidth() > maxWidth) {
			return Optional.empty();
		}

		// The X axis title is found by its CSS class and hidden for the snapshot. The cast assumes
		// the lookup yields a Label, and visibility is restored right after the capture.
		Node axisLabel = xyChart.getXAxis().lookup(".label");
		axisLabel.setVisible(false);
		// The title's height is cut from the bottom of the viewport, so the image stops above it.
		// For example, a 600x400 chart with a 20 px title gives a 600x380 image.
		File chartPng = regionToPng(xyChart, "chart", xyChart.getWidth(), xyChart.getHeight() - ((Label)axisLabel).getHeight());
		axisLabel.setVisible(true);

		// A null result from regionToPng, meaning ImageIO had no PNG writer, becomes an empty
		// Optional.
		return Optional.ofNullable(chartPng);
	}

	public static File regionToPng(final Region region, final String prefix) {
		return regionToPng(region, prefix, region.getWidth(), region.getHeight());
	}

	public static File regionToPng(final Region region, final String prefix, double viewportWidth, double viewportHeight) {
		final SnapshotParameters snapshotParameters = new SnapshotParameters();
		// The region's own origin, mapped into its parent's coordinates, is where the viewport
		// starts. Only the given width and height from there are captured, which lets callers crop
		// the bottom or right.
		final Point2D p2d = region.localToParent(0, 0);
		snapshotParameters.setViewport(new Rectangle2D(p2d.getX(), p2d.getY(), viewportWidth, viewportHeight));
		final WritableImage snapshot = region.snapshot(snapshotParameters, null);
		try {
			final Path tempFile = Files.createTempFile(prefix, ".png");
			final File file = tempFile.toFile();
			// Temp files are left for the caller to use and are removed only at JVM exit.
			file.deleteOnExit();
			// ImageIO.write returns false when no writer handles the format; that case and an
			// IOException both return null.
			if (ImageIO.write(SwingFXUtils.fromFXImage(snapshot, null), "png", file)) {
				return file;
			} else {
				return null;
			}
		} catch (IOException e) {
			Logging.logError(e);
			return null;
		}
	}

	/**
	 * @param legendItems separate elements for every legend, arranged horizontally
	 * @param textLabelNode label to be placed at the top of combined legend
	 * @param prefix file name prefix
	 * @return legend image
	 */
	public static File legendToPng(List<Region> legendItems, Node textLabelNode, String prefix) {
		// This is the horizontal gap in pixels between legend item images.
		final int LEGEND_SPACE = 20;

		SnapshotParameters snapshotParameters = new SnapshotParameters();

		HBox virtualLegend = new HBox();
		virtualLegend.setSpacing(LEGEND_SPACE);

		// Each item is captured in place at its own position. The shared SnapshotParameters
		// viewport is reset on every pass and again for the label below.
		for (Region region : legendItems) {
			Point2D p2d = region.localToParent(0, 0);
			snapshotParameters.setViewport(new Rectangle2D(p2d.getX(), p2d.getY(), region.getWidth(), region.getHeight()));
			WritableImage writableImage = region.snapshot(snapshotParameters, null);
			virtualLegend.getChildren().add(new ImageView(writableImage));
		}

		VBox combinedLegend = new VBox();
		combinedLegend.setAlignment(Pos.CENTER);
		combinedLegend.setStyle("-fx-background-color: transparent");
		combinedLegend.setSpacing(10);

		Bounds layoutBounds = textLabelNode.getLayoutBounds();
		// The label is measured from its layout bounds' minimum corner rather than from (0,0),
		// because a node's layout bounds need not start at its origin.
		Point2D p2d = textLabelNode.localToParent(layoutBounds.getMinX(), layoutBounds.getMinY());

		snapshotParameters.setViewport(new Rectangle2D(p2d.getX(), p2d.getY(), layoutBounds.getWidth(), layoutBounds.getHeight()));
		WritableImage writableImage = textLabelNode.snapshot(snapshotParameters, null);
		combinedLegend.getChildren().add(new ImageView(writableImage));
		combinedLegend.getChildren().add(virtualLegend);

		// combinedLegend becomes the root of a new Scene on fxPanel only for the capture. The
		// scene is then cleared again while the lock is still held.
		synchronized (fxPanel) {
			Scene scene = new Scene(combinedLegend);
			fxPanel.setScene(scene);
			File file = regionToPng(combinedLegend, prefix);
			fxPanel.setScene(null);

			return file;
		}
	}

	/**
	 * Each fractional tick value is ceiling-rounded to at most three decimals. If the result is
	 * whole, the tick takes that integer as value and label; otherwise it is given
	 * axis.getZeroPosition() as value and its text is hidden. For example, 2.9996 becomes "3" and
	 * is labelled 3, while 2.0004 becomes 2.001 and is hidden.
	 */
	public static void removeHorizontalLinesForFractionalValues(Axis axis) {
		DecimalFormat df = new DecimalFormat("#.###");
		df.setRoundingMode(RoundingMode.CEILING);

		ObservableList<Axis.TickMark<Number>> ticks = axis.getTickMarks();

		ticks.stream()
				.filter(tick -> tick.getValue().doubleValue() % 1 != 0)
				.forEach(tick -> {
					String roundedValue = df.format(tick.getValue().doubleValue());

					double rounded = 0;
					try {
						rounded = df.parse(roundedValue).doubleValue();
					} catch (ParseException e) {
						// If parsing fails, the raw fractional value is kept, so the tick ends up
						// in the hidden branch.
						rounded = tick.getValue().doubleValue();
					}

					if (rounded % 1 != 0) {
						tick.setValue(axis.getZeroPosition());
						tick.setTextVisible(false);
						tick.setLabel("");
					} else {
						tick.setValue(rounded);
						tick.setLabel(((long) Math.ceil(rounded)) + "");
					}
				}
		);

		// Tick values and labels were changed in place, so a new axis layout is requested to
		// redraw them.
		axis.requestAxisLayout();
	}
}
