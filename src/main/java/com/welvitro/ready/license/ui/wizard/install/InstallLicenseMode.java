package com.welvitro.ready.license.ui.wizard.install;

/**
 * Whether the install-license wizard gets a license for one given module or for any of them.
 */
public enum InstallLicenseMode {
    MODULE_LICENSE,
    ANY_MODULES_LICENSE
}
