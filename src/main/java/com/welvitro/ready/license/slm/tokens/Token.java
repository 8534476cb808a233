package com.welvitro.ready.license.slm.tokens;

/**
 * A token kept by a dispatcher; toString gives the form that is stored and sent.
 */
public interface Token {
    boolean isTemporary();

    boolean isIndeterminate();
}
