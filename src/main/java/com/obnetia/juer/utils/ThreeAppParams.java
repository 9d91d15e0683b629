package com.obnetia.juer.utils;

/**
 * Third-party SDK state.
 */
public class ThreeAppParams {
    /** The IM client is connected. */
    public static boolean IS_CONNECT_SERVER = false;
}
