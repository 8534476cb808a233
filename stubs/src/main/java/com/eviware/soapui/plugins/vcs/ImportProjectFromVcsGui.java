// Stand-in for the functional-test platform's older screen that clones a project from version control
// (no part holds the platform); cloneRepository replaced it.
package com.eviware.soapui.plugins.vcs;

@Deprecated
public interface ImportProjectFromVcsGui {
}
