package com.welvitro.ready.license.slm;

/**
 * The products that the license server knows, by their server id. None stands for modules that
 * have no license of their own.
 */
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

    public static SlmProduct getById(int id) {
        for (SlmProduct product : values()) {
            if (product.id == id) {
                return product;
            }
        }
        return None;
    }
}
