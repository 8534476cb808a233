package com.welvitro.ready.functional.view.startpage;

/**
 * Start page actions. None takes arguments or returns a result.
 */
public interface StarterPageCommonButtonCallback {
	public static final String CALLBACK = "commonButtonCallback";

	public void createNewVirtualService();

	public void createNewLoadTest();

	public void createNewFunctionalTest();

	public void runEndpointExplorer();
}
