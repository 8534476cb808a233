/*
 * Produces short chart labels that fit a pixel width and stay distinct. Each unique id is mapped
 * once and cached, so later calls return the same label until `clear` resets both maps.
 */
package com.welvitro.ready.dashboard.tiles;

import com.welvitro.ready.dashboard.JavaFXUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class NameMapper {

	private final double maxWidth;
	private Map<String, String> uniqueIdToChartName = new HashMap<>();
	private Set<String> chartNames = new HashSet<>();
	private Font font = null;

	public NameMapper() {
		this(80);
	}

	public NameMapper(double maxWidth) {
		// A width of 80.7, for example, is floored to 80 before truncation.
		this.maxWidth = Math.floor(maxWidth);
		Text text = new Text();
		font = text.getFont();
	}

	public String map(String chartName) {
		return map(chartName, chartName);
	}

	/**
	 * If ids A and B both truncate to the text T, A gets T and B gets a zero-width space followed
	 * by T; a third such id gets two. The labels look the same but are distinct strings.
	 */
	public String map(String chartName, String uniqueId) {
		String mapped = uniqueIdToChartName.get(uniqueId);
		if (mapped == null) {
			mapped = JavaFXUtils.truncateToLayoutBoundsWidth(chartName, maxWidth, font);
			// prefix zero-width spaces until the truncated name is unique
			while (chartNames.contains(mapped)) {
				mapped = "\u200b" + mapped;
			}
			chartNames.add(mapped);
			uniqueIdToChartName.put(uniqueId, mapped);
			return mapped;
		}
		return mapped;
	}

	public void clear() {
		uniqueIdToChartName.clear();
		chartNames.clear();
	}

	/**
	 * A null font is ignored, so the font in use is never null.
	 */
	public void setFont(Font font) {
		if (font != null) {
			this.font = font;
		}
	}

	public Font getFont() {
		return font;
	}
}
