/*
 * Exposes the app's custom push-message permission name as a constant.
 */
package com.zenvotra.eschool;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zenvotra.eschool.permission.JPUSH_MESSAGE";
  }
}
