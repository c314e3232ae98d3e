/*
 * Declares permission name strings as constants, grouped under a nested permission class.
 */
package com.netease.dhhzlggkr;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.netease.dhhzlggkr.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE="com.netease.dhhzl.mi.permission.MIPUSH_RECEIVE";
  }
}
