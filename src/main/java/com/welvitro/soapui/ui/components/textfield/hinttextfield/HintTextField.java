package com.welvitro.soapui.ui.components.textfield.hinttextfield;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.textfield.TextField;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.border.Border;

/**
 * A text field that shows a hint while it is empty, and another border while the mouse is over it.
 */
public class HintTextField extends TextField {
    private String hintText;
    private Border defaultBorder;
    private Border hoverBorder;

    public HintTextField(String hintText) {
        this.hintText = hintText;
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (hoverBorder != null) {
                    setBorder(hoverBorder);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (defaultBorder != null) {
                    setBorder(defaultBorder);
                }
            }
        });
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        repaint();
    }

    public void setDefaultBorder(Border defaultBorder) {
        this.defaultBorder = defaultBorder;
    }

    public void setHoverBorder(Border hoverBorder) {
        this.hoverBorder = hoverBorder;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getText().isEmpty() && hintText != null) {
            Insets insets = getInsets();
            g.setColor(GlobalStyles.getSubtleInformationColor());
            g.setFont(getFont());
            g.drawString(hintText, insets.left, insets.top + g.getFontMetrics().getAscent());
        }
    }
}
