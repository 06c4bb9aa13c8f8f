package com.rentavik.lib.ui;

/**
 * Stand-in for the Rentavik ad SDK's ad size.
 */
public class AdSize {
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
