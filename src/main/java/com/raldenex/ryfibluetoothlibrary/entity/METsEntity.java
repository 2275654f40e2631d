package com.raldenex.ryfibluetoothlibrary.entity;

/**
 * METs of a sport at a speed, with its energy use per hour (kJ/h and kcal/h per kg).
 */
public class METsEntity {

    private double mets;
    private double kjh;
    private double kcalh;

    public double getMets() {
        return mets;
    }

    public void setMets(double mets) {
        this.mets = mets;
    }

    public double getKjh() {
        return kjh;
    }

    public void setKjh(double kjh) {
        this.kjh = kjh;
    }

    public double getKcalh() {
        return kcalh;
    }

    public void setKcalh(double kcalh) {
        this.kcalh = kcalh;
    }
}
