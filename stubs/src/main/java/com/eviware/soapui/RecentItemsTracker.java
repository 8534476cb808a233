// Stand-in for the functional-test platform's tracker of recent workspace items: only its bus message.
package com.eviware.soapui;

public class RecentItemsTracker {
    public static class ClearRecentWorkspaceItemsNotification {
    }
}
