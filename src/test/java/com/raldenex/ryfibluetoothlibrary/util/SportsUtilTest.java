/*
 * Checks SportsUtil and KcalUtil by exact values: METs by sport and speed at each tier's edges,
 * resting metabolic rate by sex, heart-rate zones from maximum and from reserve, and kcal figures
 * per sport type and sex. Unknown sports and sport types give 0, as does an unknown sex for the
 * metabolic rate.
 */
package com.raldenex.ryfibluetoothlibrary.util;

import static org.junit.Assert.assertEquals;

import com.raldenex.ryfibluetoothlibrary.entity.GreatHeartRateEntity;
import com.raldenex.ryfibluetoothlibrary.entity.METsEntity;

import org.junit.Test;

/** Jobs 32: METs tiers, RMR, heart-rate zones and kcal per sport. */
public class SportsUtilTest {

    @Test
    public void metsTiersChangeAtTheirBoundaries() {
        double r = SportsUtil.SPORTS_RIDING, w = SportsUtil.SPORTS_WALKING, u = SportsUtil.SPORTS_RUN;
        // {sport, speed, METs}: riding's middle tier includes its upper bound 19
        double[][] cases = {{r, 15.9, 4}, {r, 16, 6}, {r, 19, 6}, {r, 19.1, 8},
                {w, 2.9, 2}, {w, 3, 2.5}, {w, 4, 3}, {w, 5, 3.5}, {w, 5.5, 4}, {w, 6.9, 4}, {w, 7, 4.5},
                {u, 6.9, 7}, {u, 7, 8}, {u, 8, 10}, {u, 9.6, 11}, {u, 10.8, 11.5}, {u, 11.3, 12.5},
                {u, 12, 14.8}, {u, 12.9, 16.4}, {u, 13.8, 18.7}, {u, 14.5, 20.1}, {u, 16, 22.7}, {0, 10, 0}};
        // A delta of 0 works because each tier is a fixed constant; the sport code is cast back
        // from the double row, and the failure message reads sport@speed.
        for (double[] c : cases) {
            assertEquals(c[0] + "@" + c[1], c[2], SportsUtil.getMetsBySport((int) c[0], c[1]).getMets(), 0);
        }
        METsEntity m = SportsUtil.getMetsBySport(SportsUtil.SPORTS_RUN, 9);
        assertEquals(42, m.getKjh(), 0);
        assertEquals(10, m.getKcalh(), 0);
    }

    @Test
    public void rmrBySexRoundsHalfUp() {
        // The expected values fit 10 * weight + 6.25 * height - 5 * age + 5, with -161 in place of
        // +5 for women: 700 + 1093.75 - 150 + 5 = 1648.75, rounded half up to 1649.
        assertEquals(1649, SportsUtil.getRMR(70, 175, SportsUtil.SEX_MAN, 30));   // 1648.75
        assertEquals(1483, SportsUtil.getRMR(70, 175, SportsUtil.SEX_WOMEN, 30)); // 1482.75
        // Sex code 2 is neither man nor woman here and yields 0.
        assertEquals(0, SportsUtil.getRMR(70, 175, 2, 30));
    }

    /**
     * Worked: 190 * 0.6 = 114; from reserve, 130 * 0.65 + 60 = 144.5 and 130 * 0.85 + 60 = 170.5,
     * rounded up to 145 and 171.
     */
    @Test
    public void heartRateZonesFromMaximumAndFromReserve() {
        // 220 - 30 = 190: 60 %, 70 %, 80 %
        assertZones(SportsUtil.getGreatHr(30), 114, 133, 152);
        // reserve 220 - 30 - 60 = 130: 65 %, 75 %, 85 % of it plus the resting 60, halves up
        assertZones(SportsUtil.getGreatHr(30, 60), 145, 158, 171);
    }

    /**
     * One computed value is both the fat-burning L limit and the cardiovascular U limit, so mid is
     * checked on both getters.
     */
    private static void assertZones(GreatHeartRateEntity e, int fatU, int mid, int cardioL) {
        assertEquals(fatU, e.getReducedFatULimit());
        assertEquals(mid, e.getReducedFatLLimit());
        assertEquals(mid, e.getImproveCardiovascularULimit());
        assertEquals(cardioL, e.getImproveCardiovascularLLimit());
    }

    @Test
    public void kcalPerSportAndSex() {
        // SportsUtil's codes: 1 man, 0 woman; any other the middle figure
        double[] man = {4.7, 5.5, 4.0, 4.7, 12.0, 4.0, 8.0, 9.4, 9.4, 5.4, 10.7, 1.3, 8.0, 4.8, 9.3, 8.3};
        double[] woman = {4.7, 3.1, 4.0, 4.7, 9.4, 4.0, 8.0, 9.4, 9.4, 5.4, 10.7, 1.3, 8.0, 4.8, 8.0, 5.0};
        double[] other = {4.7, 4.5, 4.0, 4.7, 12.0, 4.0, 8.0, 9.4, 9.4, 5.4, 10.7, 1.3, 8.0, 4.8, 8.5, 6.8};
        // Sport type codes run consecutively from KCAL_AEROBICS, so index i stands for the i-th of
        // 16 types.
        for (int i = 0; i < man.length; i++) {
            int type = KcalUtil.KCAL_AEROBICS + i;
            assertEquals("man " + type, man[i], KcalUtil.getKcalBySportType(SportsUtil.SEX_MAN, type), 0);
            assertEquals("woman " + type, woman[i], KcalUtil.getKcalBySportType(SportsUtil.SEX_WOMEN, type), 0);
            assertEquals("other " + type, other[i], KcalUtil.getKcalBySportType(2, type), 0);
        }
        // A type outside the table, 999, gives 0.
        assertEquals(0, KcalUtil.getKcalBySportType(SportsUtil.SEX_MAN, 999), 0);
    }
}
