package com.norlavik.mapsforminecraft.utils;

import java.util.Random;

public class Randomer {
    /**
     * Returns a value from i to i1 inclusive, e.g. (3, 5) gives 3, 4 or 5. i1 below i makes
     * nextInt throw.
     */
    public static int getRandomFrom(int i, int i1) {
        int rand;
        int deff = i1 - i;
        Random rn = new Random();
        rand = rn.nextInt(deff+1);
        rand += i;
        return rand;
    }

}
