// Stand-in (for the load screens' scrolling drop-down) for the functional-test
// platform's scrollable menu (no part holds the platform): a menu that shows a window of its items.
package com.eviware.soapui.support.propertyexpansion.scrollmenu;

public interface ScrollableMenuContainer {
}
