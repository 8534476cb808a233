package com.welvitro.ready.apis.toolbar;

/**
 * The functional module's auth and security selector: the one of the APIs toolbar.
 */
public class FunctionalAuthAndSecurityToolbarComponent extends AuthAndSecurityToolbarComponent {
}
