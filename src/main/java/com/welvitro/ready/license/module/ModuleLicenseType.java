package com.welvitro.ready.license.module;

public enum ModuleLicenseType {
    BASE, TRIAL, PRO
}
