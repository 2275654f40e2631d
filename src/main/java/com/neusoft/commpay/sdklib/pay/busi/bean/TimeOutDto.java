package com.neusoft.commpay.sdklib.pay.busi.bean;

/**
 * Native.requestSetTimeOut 参数: flag is handed back to the page on each tick, every interval seconds, count times.
 */
public class TimeOutDto {
    private String flag;
    private String interval;
    private String count;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
