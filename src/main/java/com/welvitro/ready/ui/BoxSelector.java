package com.welvitro.ready.ui;

import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * One choice of a {@link BoxSelectorGroup}: a box with a title, a description and a button that
 * chooses it. A box of a licensed feature is marked "PRO" while its licence is not valid; it can
 * still be chosen, and its dialog decides what then happens.
 */
public class BoxSelector<T> extends JPanel {
    public static final String SELECTED_PROPERTY = "selected";
    private final JButton button;
    private boolean selected;

    public BoxSelector(String title, String description, String buttonText) {
        this(title, description, buttonText, false, null, null);
    }

    public BoxSelector(String title, String description, String buttonText, boolean licensedFeature,
                       LicenseManagerService licenseManager, Component owner) {
        super(new MigLayout("wrap, ins 12", "[200!, center]", "[][grow, top][]"));
        setBackground(Color.white);
        setBorder(BorderFactory.createLineBorder(GlobalStyles.defaultBorderColor()));
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(GlobalStyles.subTitleFont());
        if (licensedFeature && licenseManager != null && !licenseManager.isLicenseValid()) {
            titleLabel.setText(title + " (PRO)");
        }
        add(titleLabel);
        add(new JLabel("<html><div style='text-align:center'>" + description + "</div></html>"));
        button = new JButton(buttonText);
        button.addActionListener(e -> {
            selected = true;
            // fired at each press, also when the box was chosen already
            firePropertyChange(SELECTED_PROPERTY, null, Boolean.TRUE);
        });
        add(button);
    }

    public boolean isSelected() {
        return selected;
    }

    void deselect() {
        selected = false;
    }

    public JButton getButton() {
        return button;
    }
}
