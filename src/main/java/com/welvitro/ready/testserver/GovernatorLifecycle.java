/*
 * Ties Governator to Dropwizard's managed lifecycle: start and stop go straight to the
 * field-injected LifecycleManager, so injection must happen before Dropwizard calls start.
 */
package com.welvitro.ready.testserver;

import com.netflix.governator.lifecycle.LifecycleManager;

import io.dropwizard.lifecycle.Managed;

import javax.inject.Inject;

/**
 * Helper class to start/stop Governator within the Dropwizard lifecycle
 */
public class GovernatorLifecycle implements Managed
{
	@Inject
	private LifecycleManager lifecycleManager;

	@Override
	public void start() throws Exception {
		lifecycleManager.start();
	}

	@Override
	public void stop() throws Exception {
		lifecycleManager.close();
	}

}
