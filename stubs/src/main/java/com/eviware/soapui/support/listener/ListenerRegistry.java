// Stand-in for the functional-test platform's listener registry (no part holds the platform): the
// virts receive it and hand it on; nothing in this program registers listeners in it.
package com.eviware.soapui.support.listener;

public class ListenerRegistry {
}
