package com.obnetia.juer.utils;

import java.util.Random;

public class RandomUtil {
    private static final Random RANDOM = new Random();

    /** A number from 0 to max, both included. */
    public static int getRandomInt(int max) {
        return RANDOM.nextInt(max + 1);
    }
}
