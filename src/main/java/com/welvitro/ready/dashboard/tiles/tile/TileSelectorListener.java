/*
 * Translates mouse events on a card into TileItem calls: single releases toggle selection,
 * double-clicks approve that card alone, and entering or leaving updates its hover flag.
 */
package com.welvitro.ready.dashboard.tiles.tile;

import com.eviware.soapui.model.Releasable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class TileSelectorListener extends MouseAdapter implements Releasable {
    private TileItem tileItem;

    public TileSelectorListener(TileItem tileItem) {
        this.tileItem = tileItem;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // By the time of a double-click the first release has already toggled selection;
        // approveWithSingleResult then clears everything and selects only this card.
        if (e.getClickCount() == 2) {
            tileItem.approveWithSingleResult();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Toggles only on a release with a click count of 1, so the second release of a
        // double-click does not undo the first.
        if (e.getClickCount() == 1) {
            tileItem.setSelected(!tileItem.isSelected());
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        tileItem.updateTileButtonHovered();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        tileItem.updateTileButtonDefaultState();
    }

    @Override
    public void release() {
        // Drops the only reference this listener holds to its card.
        tileItem = null;
    }
}
