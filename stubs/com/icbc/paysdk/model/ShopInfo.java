/*
 * Stand-in for the ICBC pay SDK's com.icbc.paysdk.model.ShopInfo (billing; not served by any
 * registry): the merchant and amount shown for a pay.
 */
package com.icbc.paysdk.model;

public class ShopInfo {

    private String shopName;
    private String totalAmount;
    private String shopCode;
    private String wxAppid;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public String getWXAppid() {
        return wxAppid;
    }

    public void setWXAppid(String wxAppid) {
        this.wxAppid = wxAppid;
    }
}
