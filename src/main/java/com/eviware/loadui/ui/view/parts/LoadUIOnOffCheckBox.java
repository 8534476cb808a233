/*
 * A two-state toggle painted as a rounded track with a thumb, whose text and background switch
 * between a true and a false label and color as the selection changes. Its size comes from the
 * wider label and is computed once in getPreferredSize. getWidth and getHeight return that size,
 * so painting and hit testing use it rather than the layout bounds. A mouse release inside that
 * area flips the selection.
 */
package com.eviware.loadui.ui.view.parts;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;

public class LoadUIOnOffCheckBox extends AbstractButton {
    private final String trueLabel;
    private final String falseLabel;

    private Color borderColor = GlobalStyles.getDefaultBorderColor();
    private Color falseBackgroundColor = GlobalStyles.getDefaultDisabledBackgroundColor();
    private Color trueBackgroundColor = GlobalStyles.getDefaultSelectedColor();

    private int gap = 3;
    private int globalWidth = 0;

    private Dimension thumbBounds;

    public LoadUIOnOffCheckBox() {
        this("ON", "OFF");
    }

    public LoadUIOnOffCheckBox(String trueLabel, String falseLabel) {
        super();
        this.trueLabel = trueLabel;
        this.falseLabel = falseLabel;
        setModel(new DefaultButtonModel());
        setText(falseLabel);
        setBackground(falseBackgroundColor);
        setSelected(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // The hit area is the preferred size anchored at the top left corner, so releases
                // in any extra space given by a layout do not toggle.
                if (new Rectangle(getPreferredSize()).contains(e.getPoint())) {
                    setSelected(!isSelected());
                }
            }
        });
    }

    public Dimension getPreferredSize() {
        // Computed once, with the font in place at the first call: with label widths 20 and 25 and
        // gap 3, the thumb is 31 wide, the whole switch is 25 plus 31 plus 6, that is 62, and the
        // height is the font height plus 4.
        if (thumbBounds == null) {
            double trueLength = getFontMetrics(getFont()).stringWidth(trueLabel);
            double falseLength = getFontMetrics(getFont()).stringWidth(falseLabel);
            int max = (int) Math.max(trueLength, falseLength);
            thumbBounds = new Dimension(max + (gap * 2), getFontMetrics(getFont()).getHeight() + 4);
            globalWidth = max + thumbBounds.width + (gap * 2);
        }
        return new Dimension(globalWidth, thumbBounds.height);
    }

    @Override
    public void setSelected(boolean b) {
        // Returning early leaves the text and color unchanged when the state does not change.
        if (b == isSelected()) {
            return;
        }

        if (b) {
            setText(trueLabel);
            setBackground(trueBackgroundColor);
        } else {
            setBackground(falseBackgroundColor);
            setText(falseLabel);
        }
        super.setSelected(b);
    }

    @Override
    public int getHeight() {
        return getPreferredSize().height;
    }

    @Override
    public int getWidth() {
        return getPreferredSize().width;
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getBackground());
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 8, 8);
        g2.setColor(borderColor);
        g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 8, 8);

        // When off, the thumb sits at the left and the text starts after it; when on, the thumb
        // moves right and the text starts at 0.
        int x = 0, lx = 0;
        if (!isSelected()) {
            lx = thumbBounds.width;
        } else {
            x = thumbBounds.width;
        }
        int y = 0, w = thumbBounds.width, h = thumbBounds.height;

        g2.setColor(GlobalStyles.getDefaultPanelBackgroundColor());
        g2.fillRoundRect(x, y, w - 1, h - 1, 8, 8);
        g2.setColor(borderColor);
        g2.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
        g2.setColor(getForeground());
        g2.setFont(getFont());
        // Centers the text in the part not covered by the thumb: width 62, thumb 31 and text 20
        // give (31 - 20) / 2 = 5.
        int dx = ((getWidth() - w) - getFontMetrics(getFont()).stringWidth(getText())) / 2;
        // The baseline sits at three quarters of the height.
        g2.drawString(getText(), lx + dx, y + h / 2 + h / 4);
    }

    public String getTrueLabel() {
        return trueLabel;
    }


    public boolean isChecked() {
        // The state is read from the displayed text, which setSelected keeps in step with the
        // selection.
        return trueLabel.equals(getText());
    }
}
