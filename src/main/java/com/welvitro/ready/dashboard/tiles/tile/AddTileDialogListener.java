/*
 * Callbacks a tile group panel uses to drive its enclosing dialog.
 */
package com.welvitro.ready.dashboard.tiles.tile;

public interface AddTileDialogListener {
    void updateAddButtonState(boolean enabled);

    void onDoneAction();
}
