package com.welvitro.ready.license;

public enum LicenseUserInterface {
    UI,
    COMMAND_LINE
}
