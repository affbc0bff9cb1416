package com.norlavik.mapsforminecraft.utils;

import java.util.Random;

public class Randomer {
    /**
     * Returns a value from {@code from} to {@code to} inclusive, e.g. (3, 5) gives 3, 4 or 5.
     * {@code to} below {@code from} makes nextInt throw.
     */
    public static int getRandomFrom(int from, int to) {
        return new Random().nextInt(to - from + 1) + from;
    }

}
