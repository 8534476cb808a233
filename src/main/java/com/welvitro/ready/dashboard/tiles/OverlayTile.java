/*
 * Builds and fills an overlay's main pane, which has a top slot for a filter panel and a second
 * slot for a table.
 */
package com.welvitro.ready.dashboard.tiles;

import java.util.Optional;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public interface OverlayTile {

	Pane getMainPane();

	default Optional<Node> getSettingsContent() {
		return Optional.empty();
	}

	String getName();

	default Pane buildMainPane() {
		VBox mainPane = new VBox();
		mainPane.setSpacing(5);
		mainPane.setPadding(new Insets(10, 10, 10, 10));
		return mainPane;
	}

	default void addTopToMainPane(Node filterPanel) {
		if (getMainPane().getChildren().isEmpty()) {
			getMainPane().getChildren().add(filterPanel);
		} else {
			getMainPane().getChildren().add(0, filterPanel);
		}
	}

	/**
	 * With at most one child, the table is appended; otherwise it replaces index 1. This assumes
	 * the top panel sits at index 0.
	 */
	default void addTableToMainPane(Node table) {
		if (getMainPane().getChildren().size() <= 1) {
			getMainPane().getChildren().add(table);
		} else {
			getMainPane().getChildren().set(1, table);
		}
	}
}
