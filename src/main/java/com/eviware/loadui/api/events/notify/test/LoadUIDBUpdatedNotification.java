package com.eviware.loadui.api.events.notify.test;

/**
 * The bus message that the load-test results database was updated.
 */
public class LoadUIDBUpdatedNotification {
}
