package com.welvitro.ready.ui.style.dashboard;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;

/**
 * The look of the dialog that adds tiles to the dashboard.
 */
public class AddTileDialogStyle {
    public static final Color SELECTED_TILE_BORDER_COLOR = GlobalStyles.ReadyApiStyles.Colors.WIZARD_LABEL_BLUE;
}
