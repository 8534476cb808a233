package com.welvitro.ready.ui.components.designkit.buttons;

import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.eviware.soapui.support.icons.ImagePath;

import javax.swing.JButton;

/**
 * A design-kit button: primary buttons are filled, secondary ones outlined, icon buttons bare.
 */
public class SBButton extends JButton {
    public void setIconPath(ImagePath iconPath) {
        setIcon(ImageLoaderSingleton.INSTANCE.load(iconPath));
    }
}
