/*
 * Renders one selectable card with a centered title, an image and a Select button, either for an
 * existing DashboardTile or for a TemplateTile. Selection is stored as the button's selected flag.
 * A single TileSelectorListener, attached to both the card and the button, toggles that flag,
 * tracks hover and forwards double-clicks to the parent TileGroupPanel. The parent is notified
 * whenever setSelected changes the card's state.
 */
package com.welvitro.ready.dashboard.tiles.tile;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.SBPanel;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.welvitro.ready.dashboard.DashboardTile;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.dashboard.AddTileDialogStyle;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class TileItem extends SBPanel implements Releasable {
    private static final String SELECT_STATE_NAME = "Select";
    private static final String SELECTED_STATE_NAME = "Selected";

    private static final int TILE_ITEM_WIDTH = 205;
    private static final int TILE_ITEM_HEIGHT = 150;
    public static final int SELECT_BUTTON_HEIGHT = 30;
    private static final int SELECTED_TILE_BORDER_THICKNESS = 2;

    /**
     * Null for cards built from a template; only cards built from a DashboardTile carry one.
     */
    private final DashboardTile tile;
    private final TemplateTile.DynamicTileType tileType;
    private final JLabel headerLabel;
    private final JLabel tileImageView;
    private final JButton selectButton;

    /**
     * Falls back to a bundled default image when an existing tile has none; template cards load
     * from the template's image path with no fallback.
     */
    private ImageIcon tileImage;

    private boolean isHovered = false;
    private final TileGroupPanel parentGroup;

    private TileSelectorListener tileSelectorListener;

    public TileItem(DashboardTile tile, TileGroupPanel parentGroup) {
        this.tile = tile;
        this.parentGroup = parentGroup;
        this.tileType = tile.getTileType();
        this.headerLabel = LabelFactory.createDefaultLabel(tile.getName());
        this.tileImageView = new JLabel();
        this.tileImage = tile.getImage();
        if (tileImage == null) {
            tileImage = ImageLoaderSingleton.INSTANCE.load("/default_tile_image.png");
        }
        // Built after the header and image fields so buildTileItem can add all three in order.
        this.selectButton = createNoFrameButton();
        buildTileItem();
    }

    public TileItem(TemplateTile tileType, TileGroupPanel parentGroup) {
        this.tile = null;
        this.tileType = tileType.getType();
        this.parentGroup = parentGroup;
        this.headerLabel = LabelFactory.createDefaultLabel(tileType.getName());
        this.tileImageView = new JLabel();
        this.tileImage = ImageLoaderSingleton.INSTANCE.load(tileType.getImagePath());
        this.selectButton = createNoFrameButton();
        buildTileItem();
    }

    private JButton createNoFrameButton() {
        JButton button = SBButtonBuilder.createTextButton(SELECT_STATE_NAME).build();
        // Registered on the button as well as the card because Swing delivers events over the
        // button to the button itself, not to the card's listener.
        button.addMouseListener(getTileSelectorListener());
        return button;
    }

    private void buildTileItem() {
        // Lays out three full-width rows: the header, an image row that takes the spare height,
        // then the button flush with the bottom edge.
        setLayout(new MigLayout("wrap", "0[fill,grow]0", "[][fill,grow][]0"));
        setMinimumSize(new Dimension(TILE_ITEM_WIDTH, TILE_ITEM_HEIGHT));
        setBorder(BorderFactory.createLineBorder(GlobalStyles.getDefaultBorderColor()));
        addMouseListener(getTileSelectorListener());

        headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(headerLabel);

        tileImageView.setHorizontalAlignment(SwingConstants.CENTER);
        tileImageView.setIcon(tileImage);
        add(tileImageView);

        add(selectButton);
    }

    /**
     * Created on first use and then shared, so the card and its button react through the same
     * listener object and release frees it once.
     */
    private TileSelectorListener getTileSelectorListener() {
        if (tileSelectorListener == null) {
            tileSelectorListener = new TileSelectorListener(this);
        }
        return tileSelectorListener;
    }

    public boolean isSelected() {
        return selectButton.isSelected();
    }

    /**
     * Meant for user-driven changes: besides updating the look, it asks the parent to re-evaluate
     * the add button, which setState does not.
     */
    public void setSelected(boolean selected) {
        selectButton.setSelected(selected);
        setState(selected);
        parentGroup.updateAddButtonState();
    }

    public void setState(boolean selected) {
        selectButton.setSelected(selected);
        // Visual changes are queued on the event thread using the value passed in. Deselecting a
        // card that is not hovered resets the button text and restores the default border.
        SwingUtilities.invokeLater(() -> {
                    if (!isHovered && !selected) {
                        setBorder(BorderFactory.createLineBorder(GlobalStyles.getDefaultBorderColor()));
                        selectButton.setText(SELECT_STATE_NAME);
                    } else if (selected) {
                        setBorder(BorderFactory.createLineBorder(AddTileDialogStyle.SELECTED_TILE_BORDER_COLOR, SELECTED_TILE_BORDER_THICKNESS));
                        selectButton.setText(SELECTED_STATE_NAME);
                    } else {
                        setBorder(BorderFactory.createLineBorder(GlobalStyles.getDefaultBorderColor()));
                        selectButton.setText(SELECT_STATE_NAME);
                    }
                }
        );
    }

    /**
     * Needs a card built from a DashboardTile, since it reads the tile's name; index 2 for a tile
     * named Chart shows "Chart (2)".
     */
    public void setIndex(int index) {
        headerLabel.setText(tile.getName() + " " + "(" + index + ")");
    }

    public DashboardTile getTile() {
        return tile;
    }

    public void approveWithSingleResult() {
        parentGroup.approveWithSingleResult(this);
    }

    /**
     * Only records hover; the flag takes effect the next time setState queues a redraw.
     */
    public void updateTileButtonHovered() {
        isHovered = true;
    }

    public void updateTileButtonDefaultState() {
        isHovered = false;
    }

    public TemplateTile.DynamicTileType getTileType() {
        return this.tileType;
    }

    @Override
    public void release() {
        // Clears the listener's reference to this card and drops this card's own reference to it;
        // the listener is not removed from the card or the button.
        if (tileSelectorListener != null) {
            tileSelectorListener.release();
            tileSelectorListener = null;
        }
    }

}
