package com.welvitro.ready.license.events;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when the address of the floating licence server for a product becomes known.
 */
public class LicenseServerAddressMessage implements ReadyApiMessage {
    private final String address;
    private final String product;

    public LicenseServerAddressMessage(String address, String product) {
        this.address = address;
        this.product = product;
    }

}
