/*
 * Wraps an AddTilePanel in a dialog whose Add button starts disabled; the panel's group panels
 * switch it on and off through the listener callbacks. Pressing Add and closing the window both
 * run onDoneAction, which releases the panel and approves the dialog. The caller then reads the
 * chosen tiles from getResult.
 */
package com.welvitro.ready.dashboard.tiles.tile;

import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.ready.dashboard.DashboardController;
import com.welvitro.ready.dashboard.DashboardTile;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class AddTileDialog extends ReadyApiBaseDialog implements AddTileDialogListener {
    private static final String ADD_BUTTON_TEXT = "Add";

    private final DashboardController controller;

    private JButton addButton;
    private AddTilePanel addTilePanel;

    public AddTileDialog(DashboardController controller, String title, @Nullable Dimension preferredSize) {
        super(title, preferredSize);
        this.controller = controller;
    }

    @Override
    public JComponent buildContent() {
        // buildContent must run before getResult or updateAddButtonState, since both use fields
        // assigned only here.
        addTilePanel = new AddTilePanel(controller);
        addTilePanel.setAddTileDialogListener(this);

        addButton = SBButtonBuilder.createPrimaryButton()
            .setText(ADD_BUTTON_TEXT)
            .setEnabled(false)
            .setAction(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    AddTileDialog.this.onDoneAction();
                }
            }).build();

        addDefaultButton(addButton);
        addCancelButton();

        // Closing the window takes the same path as Add, so the panel is released on either route.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                AddTileDialog.this.onDoneAction();
            }
        });
        return addTilePanel;
    }

    public List<DashboardTile> getResult() {
        return addTilePanel.getSelectedTiles();
    }

    @Override
    public void updateAddButtonState(boolean enabled) {
        addButton.setEnabled(enabled);
    }

    @Override
    public void onDoneAction() {
        // Release comes before approval; getResult still asks the same panel for its selected
        // tiles afterwards.
        addTilePanel.release();
        dialogApproved();
    }
}
