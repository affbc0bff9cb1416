/*
 * Immutable holder for a single int, set once in the constructor.
 */
package com.norlavik.mapsforminecraft.eventsbuscallbacks;

public class HeightBanner {
    public final int message;

    public HeightBanner(int message) {
        this.message = message;
    }
}
