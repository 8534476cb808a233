package com.welvitro.ready.testserver;

import java.security.AccessControlException;
import java.security.Permission;

/**
 * Blocks System.exit until allowExit has been called and refuses any attempt to replace the
 * security manager. All other permission checks are left to the standard SecurityManager.
 */
public class ReadyApiTestServerSecurityManager extends SecurityManager {

    /**
     * This flag is one-way: no method sets it back to false.
     */
    private boolean exitAllowed = false;

    @Override
    public void checkExit(int status) {
        if (!exitAllowed) {
            throw new AccessControlException("Exit not permitted");
        }
    }

    public void allowExit() {
        exitAllowed = true;
    }

    @Override
    public void checkPermission(Permission perm) {
        blockSecurityManagerReplacement(perm);
        super.checkPermission(perm);
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
        blockSecurityManagerReplacement(perm);
        super.checkPermission(perm, context);
    }

    /**
     * Throws before the superclass check runs, so a policy that grants setSecurityManager still
     * cannot let it through. Other permissions are not affected.
     */
    private void blockSecurityManagerReplacement(Permission perm) {
        if (perm instanceof java.lang.RuntimePermission) {
            if (perm.getName().equals("setSecurityManager")) {
                throw new SecurityException();
            }
        }
    }
}
