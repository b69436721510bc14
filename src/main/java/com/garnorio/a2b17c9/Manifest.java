/*
 * Holds the app's permission names as string constants under a nested permission class.
 */
package com.garnorio.a2b17c9;

public final class Manifest {
  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    public static final String JPUSH_MESSAGE = "com.garnorio.a2b17c9.permission.JPUSH_MESSAGE";
  }
}
