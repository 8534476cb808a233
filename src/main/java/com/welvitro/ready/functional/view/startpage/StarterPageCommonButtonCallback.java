/*
 * Declares four argument-less start-page actions; Guice falls back to
 * DefaultStarterPageCommonButtonCallback unless another binding is given.
 */
package com.welvitro.ready.functional.view.startpage;

import com.google.inject.ImplementedBy;

@ImplementedBy(DefaultStarterPageCommonButtonCallback.class)
public interface StarterPageCommonButtonCallback {
	public static final String CALLBACK = "commonButtonCallback";

	public void createNewVirtualService();

	public void createNewLoadTest();

	public void createNewFunctionalTest();

	public void runEndpointExplorer();
}
