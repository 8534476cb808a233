package com.welvitro.ready.license.protection.gson;

import java.util.List;

/**
 * The license server's answer to how many copies of a license are free and where it is active.
 */
public class Activations {
    private int numberOfCopiesAvailable;
    private List<Activation> activeActivations;

    public int getNumberOfCopiesAvailable() {
        return numberOfCopiesAvailable;
    }

    public List<Activation> getActiveActivations() {
        return activeActivations;
    }
}
