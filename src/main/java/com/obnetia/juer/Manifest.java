/*
 * Holds permission name strings as constants in the nested permission class, so code refers to
 * them by field name.
 */
package com.obnetia.juer;

public final class Manifest {
  public static final class permission {
    public static final String FORCE_STOP_PACKAGES="android.permission.FORCE_STOP_PACKAGES";
    public static final String MIPUSH_RECEIVE="com.obnetia.juer.permission.MIPUSH_RECEIVE";
  }
}
