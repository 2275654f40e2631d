/*
 * Holds four int limits for two heart-rate zones, with plain getters and setters and no logic.
 */
package com.raldenex.ryfibluetoothlibrary.entity;

/**
 * Training heart-rate zones (beats per minute): fat reduction and cardiovascular improvement.
 */
public class GreatHeartRateEntity {

    /**
     * All fields start at 0, so an unset zone reads 0 to 0; no setter checks ordering or range, so
     * callers must keep each pair consistent.
     */
    private int reducedFatULimit;
    private int reducedFatLLimit;
    /**
     * This pair is independent of the fat pair; the zones may overlap, and nothing here prevents
     * it.
     */
    private int improveCardiovascularULimit;
    private int improveCardiovascularLLimit;

    public int getReducedFatULimit() {
        return reducedFatULimit;
    }

    public void setReducedFatULimit(int reducedFatULimit) {
        this.reducedFatULimit = reducedFatULimit;
    }

    public int getReducedFatLLimit() {
        return reducedFatLLimit;
    }

    public void setReducedFatLLimit(int reducedFatLLimit) {
        this.reducedFatLLimit = reducedFatLLimit;
    }

    public int getImproveCardiovascularULimit() {
        return improveCardiovascularULimit;
    }

    public void setImproveCardiovascularULimit(int improveCardiovascularULimit) {
        this.improveCardiovascularULimit = improveCardiovascularULimit;
    }

    public int getImproveCardiovascularLLimit() {
        return improveCardiovascularLLimit;
    }

    public void setImproveCardiovascularLLimit(int improveCardiovascularLLimit) {
        this.improveCardiovascularLLimit = improveCardiovascularLLimit;
    }
}
