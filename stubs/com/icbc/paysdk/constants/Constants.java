/*
 * Stand-in for the ICBC pay SDK's com.icbc.paysdk.constants.Constants (billing; not served by any
 * registry): the ICBC servers the caller sets before a pay.
 */
package com.icbc.paysdk.constants;

public class Constants {

    public static String PAY_LIST_IP;
    public static String Start_B2C_IP;
}
