/*
 * Presents Swing action delegates in a JavaFX combo box and shows each entry by its mapping name.
 * The cell factory draws the list rows and adds an add icon only where the entry's action is a
 * NewWorkspaceAction. The converter supplies the text of the selected value. A mouse-release
 * filter consumes releases of any button other than the primary one before they reach the control.
 */
package com.welvitro.ready.dashboard.tiles.components;

import com.eviware.soapui.impl.actions.NewWorkspaceAction;
import com.eviware.soapui.support.action.swing.SwingActionDelegate;
import com.welvitro.ready.dashboard.JavaFXUtils;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;
import javafx.util.StringConverter;

public class WorkspaceComboBox extends ComboBox<SwingActionDelegate> {

    /**
     * Loaded once as a themed icon and shared by every cell of every instance.
     */
    private static final Image ADD_WORKSPACE_ICON = JavaFXUtils.toThemedIcon("/add.svg");

    public WorkspaceComboBox(ObservableList<SwingActionDelegate> items) {
        super(items);
        build();
    }

    private void build() {
        getStyleClass().add("workspace-combo-box");
        setCellFactory(new WorkspaceCellFactory());
        setConverter(new WorkspaceConverter());
        // Only the primary mouse button may act on the combo box
        addEventFilter(MouseEvent.MOUSE_RELEASED, event -> {
            if (event.getButton() != MouseButton.PRIMARY) {
                event.consume();
            }
        });
    }

    private class WorkspaceConverter extends StringConverter<SwingActionDelegate> {
        @Override
        public String toString(SwingActionDelegate actionDelegate) {
            // Uses the same mapping name that the list cells show, so the button text matches the
            // chosen row.
            return actionDelegate.getMapping().getName();
        }

        @Override
        public SwingActionDelegate fromString(String string) {
            return null;
        }
    }

    private class WorkspaceCellFactory implements Callback<ListView<SwingActionDelegate>, ListCell<SwingActionDelegate>> {
        @Override
        public ListCell<SwingActionDelegate> call(ListView<SwingActionDelegate> listView) {
            final ListCell<SwingActionDelegate> cell = new ListCell<SwingActionDelegate>() {

                // Each cell keeps one ImageView and reuses it as the cell is recycled for other
                // items.
                private final ImageView rectangle = new ImageView();

                @Override
                protected void updateItem(SwingActionDelegate swingActionDelegate, boolean empty) {
                    // The superclass update runs first so that the cell's item and empty state are
                    // current before text and graphic are set.
                    super.updateItem(swingActionDelegate, empty);
                    if (swingActionDelegate != null) {
                        setText(swingActionDelegate.getMapping().getName());
                        if ((Object) swingActionDelegate.getAction() instanceof NewWorkspaceAction) {
                            rectangle.setImage(ADD_WORKSPACE_ICON);
                            setGraphic(rectangle);
                        } else {
                            // The graphic is cleared so that a recycled cell that last showed the
                            // new-workspace entry drops its icon.
                            setGraphic(null);
                        }
                    } else {
                        // Empty or null rows lose both text and graphic so that nothing stale from
                        // a previous item remains.
                        setText(null);
                        setGraphic(null);
                    }
                }
            };
            return cell;
        }
    }
}
