/*
 * Holds the APP_ID string constant grouped under CcbConstants.
 */
package com.neusoft.commpay.sdklib.base.global;

public class CcbConstants {
    //APP_ID
    public static final String APP_ID = "";
}
