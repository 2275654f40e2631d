/*
 * Plain bean for an order's goods, total fee and payable channels; each ChannelsDTO wraps a
 * ChannelDTO (methodId and Chinese name) plus a checked flag. Nothing is validated or copied:
 * getChannels returns the stored list itself, so changes made through it show in this object, and
 * the list may be null or empty. ChannelsComparator sorts these entries by the numeric value of
 * methodId.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean;

import java.util.List;

/**
 * 统一下单支付方式: the goods and the channels the order can be paid by. totalFee is money as text.
 */
public class CommPayMethodsDTO {
    private String goodsName;
    private String goodsType;
    private String goodsDetail;
    /**
     * Kept as text; this class never parses or range-checks it.
     */
    private String totalFee;
    private List<ChannelsDTO> channels;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getGoodsDetail() {
        return goodsDetail;
    }

    public void setGoodsDetail(String goodsDetail) {
        this.goodsDetail = goodsDetail;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public List<ChannelsDTO> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelsDTO> channels) {
        this.channels = channels;
    }

    /**
     * One payable channel; checked is its selection in the channel list.
     */
    public static class ChannelsDTO {
        private ChannelDTO channel;
        /**
         * Defaults to false; nothing here keeps just one entry checked, so several can be true at
         * once.
         */
        private boolean checked;

        public ChannelDTO getChannel() {
            return channel;
        }

        public void setChannel(ChannelDTO channel) {
            this.channel = channel;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * methodId: 1 WeChat, 2 Alipay, 3 UnionPay, 4 social security card, 5 no-card, 6 H5 UnionPay,
     * 70 XY one-card, 71 ICBC.
     */
    public static class ChannelDTO {
        /**
         * Text, not a number: ChannelsComparator parses it as a long, so "2" sorts before "70",
         * and a null, non-numeric or missing id sorts last as Long.MAX_VALUE.
         */
        private String methodId;
        private String methodNameCn;

        public String getMethodId() {
            return methodId;
        }

        public void setMethodId(String methodId) {
            this.methodId = methodId;
        }

        public String getMethodNameCn() {
            return methodNameCn;
        }

        public void setMethodNameCn(String methodNameCn) {
            this.methodNameCn = methodNameCn;
        }
    }
}
