/*
 * Maps an integer sport code in the range 1000 to 1015 to a fixed factor, and picks the figure by
 * sex for dancing, rope skipping, swimming and spinning. The sex argument is compared with
 * SportsUtil's SEX_MAN (1) and SEX_WOMEN (0), so callers must pass those codes to reach the
 * sex-specific figures.
 */
package com.raldenex.ryfibluetoothlibrary.util;

public class KcalUtil {

	/**
	 * The codes run consecutively from 1000 and are the only type values the switch below
	 * recognises, so a new sport needs both a constant and a case.
	 */
	public static final int KCAL_AEROBICS = 1000;// 有氧操
	public static final int KCAL_DANCE = 1001; // 跳舞
	public static final int KCAL_YOGA = 1002; // 瑜伽
	public static final int KCAL_STAIRS = 1003; // 爬梯
	public static final int KCAL_ROPE_SKIPPING = 1004; // 跳繩
	public static final int KCAL_PINGPONG = 1005; // 乒乓球
	public static final int KCAL_BADMINTON = 1006; // 羽毛球
	public static final int KCAL_BASKETBALL = 1007; // 籃球
	public static final int KCAL_FOOTBALL = 1008; // 足球
	public static final int KCAL_TENNIS = 1009; // 網球
	public static final int KCAL_VOLLEYBALL = 1010; // 排球
	public static final int KCAL_SKATE = 1011; // 輪滑
	public static final int KCAL_SKI = 1012; // 滑雪
	public static final int KCAL_TABLET_SUPPORT= 1013; //雙人支撐平板
	public static final int KCAL_SWIMMING= 1014; //游泳
	public static final int KCAL_SPINNING= 1015; //飛輪

	/**
	 * Returns 0.0 for any type outside these codes, because val keeps its initial value when no
	 * case matches.
	 */
	public static double getKcalBySportType(int sex, int type) {

		double val = 0.0;
		switch (type) {
		case KCAL_AEROBICS: // 有氧操
			val = 4.7;
			break;
		case KCAL_DANCE: // 跳舞
		// A sex value other than 1 or 0 gets a middle figure: 4.5 here, between 5.5 for men and
		// 3.1 for women.
		if (sex == SportsUtil.SEX_MAN) {
			val = 5.5;
		} else if (sex == SportsUtil.SEX_WOMEN) {
			val = 3.1;
		} else {
			val = 4.5;
		}
		break;
		case KCAL_YOGA: // 瑜伽
			val = 4.0;
			break;
		case KCAL_STAIRS: // 爬梯
			val = 4.7;
			break;
		case KCAL_ROPE_SKIPPING:// 跳繩
			// Only women are singled out here, so men and any other sex value both get 12.0.
			if (sex == SportsUtil.SEX_WOMEN) {
				val = 9.4;
			} else {
				val = 12.0;
			}
			break;
		case KCAL_PINGPONG: // 乒乓球
			val = 4.0;
			break;
		case KCAL_BADMINTON: // 羽毛球
			val = 8.0;
			break;
		case KCAL_BASKETBALL:// 籃球
			val = 9.4;
			break;
		case KCAL_FOOTBALL: // 足球
			val = 9.4;
			break;
		case KCAL_TENNIS: // 網球
			val = 5.4;
			break;
		case KCAL_VOLLEYBALL: // 排球
			val = 10.7;
			break;
		case KCAL_SKATE:  //輪滑
			val = 1.3;
			break;
		case KCAL_SKI: //滑雪
			val = 8.0;
			break;
		case KCAL_TABLET_SUPPORT: //雙人支撐平板
			val = 4.8;
			break;
		case KCAL_SWIMMING: //游泳
			if (sex ==SportsUtil.SEX_MAN) {
				val = 9.3;
			} else if (sex == SportsUtil.SEX_WOMEN) {
				val = 8.0;
			} else {
				val = 8.5;
			}
			break;
		case KCAL_SPINNING: //飛輪
			if (sex ==SportsUtil.SEX_MAN) {
				val = 8.3;
			} else if (sex == SportsUtil.SEX_WOMEN) {
				val = 5.0;
			} else {
				val = 6.8;
			}
			break;
		}

		return val;
	}
	

}
