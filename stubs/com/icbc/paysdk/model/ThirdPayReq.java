/*
 * Stand-in for the ICBC pay SDK's com.icbc.paysdk.model.ThirdPayReq (billing; not served by any
 * registry): the signed request for paying through a third party (WeChat, Alipay); same fields as
 * PayReq.
 */
package com.icbc.paysdk.model;

public class ThirdPayReq extends PayReq {
}
