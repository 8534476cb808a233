package com.eviware.loadui.ui.actions;

import com.welvitro.ready.functional.view.AbstractEnvironmentsComboBoxComponent;

public class LoadEnvironmentsComboBoxComponent extends AbstractEnvironmentsComboBoxComponent {

    /**
     * Fixed slot in the toolbar where this environments combo box is placed.
     */
    @Override
    public int getToolbarIndex() {
        return 6;
    }
}
