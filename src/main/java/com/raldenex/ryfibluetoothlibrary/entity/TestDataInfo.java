/*
 * Holds one measurement as plain strings, with a getter and a setter for each figure. It does no
 * parsing, checking or unit handling, so whatever text a setter receives comes back unchanged. A
 * figure that was never set reads back as null, so callers should expect null for any figure that
 * no packet filled.
 */
package com.raldenex.ryfibluetoothlibrary.entity;

/**
 * One body-scale measurement as the scale reports it (D0 live, D1 history), each figure as text.
 */
public class TestDataInfo {

    /**
     * Kept as text like the other figures. Nothing here fixes its format, so code that reads it
     * must agree on that format with the code that sets it.
     */
    private String time;
    private String weight;
    private String bmi;
    private String bf;
    private String watrer;
    private String muscle;
    private String bone;
    private String bmr;
    private String sfat;
    private String infat;
    private String bodyage;
    private String ryfitIndex;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public String getBf() {
        return bf;
    }

    public void setBf(String bf) {
        this.bf = bf;
    }

    /**
     * Returns the value stored under this spelling, which callers must use as it stands in
     * getWatrer and setWatrer.
     */
    public String getWatrer() {
        return watrer;
    }

    public void setWatrer(String watrer) {
        this.watrer = watrer;
    }

    public String getMuscle() {
        return muscle;
    }

    public void setMuscle(String muscle) {
        this.muscle = muscle;
    }

    public String getBone() {
        return bone;
    }

    public void setBone(String bone) {
        this.bone = bone;
    }

    public String getBmr() {
        return bmr;
    }

    public void setBmr(String bmr) {
        this.bmr = bmr;
    }

    public String getSfat() {
        return sfat;
    }

    public void setSfat(String sfat) {
        this.sfat = sfat;
    }

    public String getInfat() {
        return infat;
    }

    public void setInfat(String infat) {
        this.infat = infat;
    }

    public String getBodyage() {
        return bodyage;
    }

    public void setBodyage(String bodyage) {
        this.bodyage = bodyage;
    }

    public String getRyfitIndex() {
        return ryfitIndex;
    }

    public void setRyfitIndex(String ryfitIndex) {
        this.ryfitIndex = ryfitIndex;
    }
}
