/*
 * Environments combo box for the SOAP side, reporting the SOAP analytics action and sitting at
 * toolbar index 5.
 */
package com.welvitro.ready.functional.view;

import com.eviware.soapui.analytics.ReadyApiActions;

public class SoapUIEnvironmentsComboBoxComponent extends AbstractEnvironmentsComboBoxComponent {

	public SoapUIEnvironmentsComboBoxComponent() {
		super(ReadyApiActions.OPEN_ENVIRONMENTS_COMBO_FROM_SOAP);
	}

	@Override
	public int getToolbarIndex() {
		return 5;
	}
}
