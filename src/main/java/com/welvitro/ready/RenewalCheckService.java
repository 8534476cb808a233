/*
 * Runs a background loop that looks for a renewal license for each module from
 * getReadyApiLicensedModules that has an expiring pro license and no reserve license. start
 * submits the service to the injected executor, whose thread repeats forever: check, then wait
 * checkInterval seconds on this object's monitor. setTemporaryCheckInterval changes that wait
 * until an expiry time and wakes the thread, and the loop restores the default once the expiry has
 * passed. The constructor publishes the newest instance for getInstance.
 */
package com.welvitro.ready;

import com.google.inject.Inject;
import com.welvitro.ready.core.utils.TimeSpan;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseReminder;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseFileUtil;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

public class RenewalCheckService implements Runnable {

	private static RenewalCheckService instance;
	private final ThreadPoolExecutor executor;
	private final LicenseManagerServiceFactory licenseManagerServiceFactory;

	/**
	 * The value is in seconds because run waits with TimeUnit.SECONDS, so 3600 gives one check per
	 * hour.
	 */
	private final static int defaultCheckInterval = 3600;
	private int checkInterval = defaultCheckInterval;
	
	/**
	 * This is wall-clock milliseconds. It is read only while checkInterval differs from the
	 * default.
	 */
	private long temporaryCheckExpiry;

	public static RenewalCheckService getInstance() {
		return instance;
	}

	@Inject
	public RenewalCheckService(LicenseManagerServiceFactory licenseManagerServiceFactory,
			ThreadPoolExecutor executor) {
		this.licenseManagerServiceFactory = licenseManagerServiceFactory;
		this.executor = executor;
		instance = this;
	}

	@PostConstruct
	public void start() {
		executor.submit(this);
	}

	@Override
	public void run() {
		while (true) {
			renewExpiringLicenses();

			// revert check interval after temporaryCheckExpiry time point has passed since last check
			if (checkInterval != defaultCheckInterval && System.currentTimeMillis() >= temporaryCheckExpiry)
			{
				checkInterval = defaultCheckInterval;
			}
			
			try {
				synchronized (this) {
					TimeUnit.SECONDS.timedWait(this, checkInterval);

				}
			} catch (InterruptedException e) {

			}
		}
	}
	
	public synchronized void setTemporaryCheckInterval(int checkInterval, TimeSpan expiry)
	{
		this.checkInterval = checkInterval;
		temporaryCheckExpiry = System.currentTimeMillis() + expiry.toMilliseconds();
		// Waking the waiting thread applies the new interval at once. For example, 60 with a
		// ten-minute TimeSpan gives roughly minute-long waits until the expiry passes.
		notifyAll();
	}

	/**
	 * Checks if there are any expiring licenses, and if so checks for a renewal
	 * license
	 */
	private boolean renewExpiringLicenses() {
		boolean result = false;
		for (LicensedModule module : LicensedModule.getReadyApiLicensedModules()) {
			LicenseManagerService licenseManagerService = licenseManagerServiceFactory
					.getLicenseManagerServiceForModule(module);

			// A module is skipped unless its license is an expiring pro one and no reserve license
			// exists yet.
			if ( !(LicenseReminder.isExpiringProLicense(licenseManagerService) && !licenseManagerService.reserveLicenseExists()) )
			{
				continue;
			}
						
			result |= LicenseFileUtil.checkForRenewalLicense( licenseManagerService.getLicenseInfo() );
		}
		
		return result;
	}

}
