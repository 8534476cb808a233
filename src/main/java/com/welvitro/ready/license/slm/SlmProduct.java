package com.welvitro.ready.license.slm;

/** The products that the licence manager knows; None for the modules it doesn't license. */
public enum SlmProduct {
    None(0),
    SoapUI(1),
    LoadUI(2),
    ServiceV(3),
    VirtServer(4),
    TestEngine(5);

    private final int id;

    SlmProduct(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
