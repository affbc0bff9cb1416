/*
 * Immutable holder for a single int, set once in the constructor.
 */
package com.norlavik.mapsforminecraft.eventsbuscallbacks;

public class NeedUpdateItem {
    public final int message;

    public NeedUpdateItem(int message) {this.message = message;}
}
