/*
 * Supplies the environments combo box for the load module toolbar, passing the load-specific
 * analytics action constant to the shared base class.
 */
package com.eviware.loadui.ui.actions;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.welvitro.ready.functional.view.AbstractEnvironmentsComboBoxComponent;

public class LoadEnvironmentsComboBoxComponent extends AbstractEnvironmentsComboBoxComponent {

    public LoadEnvironmentsComboBoxComponent() {
        super(ReadyApiActions.OPEN_ENVIRONMENTS_COMBO_FROM_LOAD);
    }

    @Override
    public int getToolbarIndex() {
        // Fixed slot of this component among the toolbar entries.
        return 6;
    }
}
