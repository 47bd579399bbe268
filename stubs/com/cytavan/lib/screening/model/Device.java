// Stand-in for the cytavan casting SDK (not served): a TV found by discovery.
package com.cytavan.lib.screening.model;

public class Device {
    private final String name;

    public Device(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
