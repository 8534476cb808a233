package com.eviware.loadui.api.events.notify.test;

/**
 * Provisional (loadui area): the bus message that the load-test results database was updated.
 */
public class LoadUIDBUpdatedNotification {
}
