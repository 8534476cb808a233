// Stand-in for the functional-test platform's starter of the load testing program (no part holds
// the platform). The load program is the load module of this program: it answers when the module,
// which binds the load engine's test utilities, is in the program.
package com.eviware.soapui.integration.loadui;

import com.eviware.loadui.util.BeanInjector;
import com.google.inject.Key;
import com.welvitro.load.impl.LoadUITestUtils;

public class LoadUIStarter {
    public static boolean testCajoConnection() {
        return BeanInjector.injector != null && BeanInjector.injector.getExistingBinding(Key.get(LoadUITestUtils.class)) != null;
    }
}
