package com.torromex.rupee;

/**
 * Permission name constants under the app's package namespace.
 */
public final class Manifest {
  public static final class permission {
    /** Permission for cloud to device messaging. */
    public static final String C2D_MESSAGE = "com.torromex.rupee.permission.C2D_MESSAGE";
  }
}
