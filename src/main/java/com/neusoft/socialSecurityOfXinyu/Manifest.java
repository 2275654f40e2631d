/*
 * Holds the name of the custom permission for push messages.
 */
package com.neusoft.socialSecurityOfXinyu;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.neusoft.socialSecurityOfXinyu.permission.JPUSH_MESSAGE";
  }
}
