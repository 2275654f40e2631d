/*
 * Holds activity tables and body formulas. getMetsBySport picks a METs row by activity code and
 * speed, and getRMR computes a resting metabolic rate from weight, height, sex and age. The two
 * getGreatHr overloads derive heart-rate bounds from age alone or from age and a second value, bh.
 * Every computed figure goes through getInt, which rounds half up to an int through BigDecimal.
 * KcalUtil compares against the SEX_* codes defined here.
 */
package com.raldenex.ryfibluetoothlibrary.util;

import com.raldenex.ryfibluetoothlibrary.entity.GreatHeartRateEntity;
import com.raldenex.ryfibluetoothlibrary.entity.METsEntity;

import java.math.BigDecimal;

public class SportsUtil {
	
	
    /**
     * Activity codes accepted by getMetsBySport; they start at 10000, apart from KcalUtil's
     * 1000-range codes.
     */
    public final static int SPORTS_RIDING=10000;//骑行
    public final static int SPORTS_WALKING=10001;//走路
    public final static int SPORTS_RUN=10002;//跑步
    
    public final static int SEX_MAN=1;//男
    public final static int SEX_WOMEN=0;//女

	
    //運動指數
	public static METsEntity getMetsBySport(int type,
			 double speed) {
     	   //按運動類型和速度查找的METs表格
     	   METsEntity mList= new METsEntity() ; 
     	   
     	   // An unrecognised type returns the new METsEntity without any setter having been
     	   // called.
     	   switch (type) {
		// The middle riding band includes 19 itself (<=), so a speed of 19 gives 6 METs and 19.1
		// gives 8.
		case SPORTS_RIDING:
		//骑行
			 if(speed < 16) {
				 mList.setMets( 4d);
				 mList.setKjh( 17d);
				 mList.setKcalh( 4.0);
		       } else if (speed <= 19) {
		    	   mList.setMets( 6d);
		    	   mList.setKjh( 25d);
		    	   mList.setKcalh( 5.9);
		       } else {
		    	   mList.setMets( 8d);
		    	   mList.setKjh( 33d);
		    	   mList.setKcalh( 7.8);
		       }

			break;
			
         // Each walking band excludes its upper bound. Speeds from 5.5 up to 7 all give 4 METs,
         // because two consecutive bands hold the same row.
         case SPORTS_WALKING:
		//散步
        	  if (speed < 3) {
        		  mList.setMets( 2d);
		    	   mList.setKjh( 8d);
		    	   mList.setKcalh( 1.9);
		       } else if (speed < 4) {
		    	   mList.setMets( 2.5d);
		    	   mList.setKjh( 10d);
		    	   mList.setKcalh( 2.4);
		       } else if (speed < 5) {
		    	   mList.setMets( 3d);
		    	   mList.setKjh( 13d);
		    	   mList.setKcalh( 3.1);
		       } else if (speed < 5.5) {
		    	   mList.setMets( 3.5d);
		    	   mList.setKjh( 15d);
		    	   mList.setKcalh( 3.6);
		       } else if (speed < 6) {
		    	   mList.setMets( 4d);
		    	   mList.setKjh( 17d);
		    	   mList.setKcalh( 4.0);
		       } else if (speed < 7) {
		    	   mList.setMets( 4d);
		    	   mList.setKjh( 17d);
		    	   mList.setKcalh( 4.0);
		       } else {
		    	   mList.setMets( 4.5d);
		    	   mList.setKjh( 19d);
		    	   mList.setKcalh( 4.5);
		       }
        	  
 			break;
 			
         // Example: a speed of 10 fails <9.6 and passes <10.8, giving METs 11, Kjh 46 and Kcalh
         // 10.9.
         case SPORTS_RUN:
		// 跑步
        	  if(speed < 7) {
        		  mList.setMets( 7d);
		    	   mList.setKjh( 29d);
		    	   mList.setKcalh( 6.9);
		       } else if (speed < 8) {
		    	   mList.setMets( 8d);
		    	   mList.setKjh( 33d);
		    	   mList.setKcalh( 7.8);
		       } else if (speed < 9.6) {
		    	   mList.setMets( 10d);
		    	   mList.setKjh( 42d);
		    	   mList.setKcalh( 10d);
		       } else if (speed < 10.8) {
		    	   mList.setMets( 11d);
		    	   mList.setKjh( 46d);
		    	   mList.setKcalh( 10.9);
		       } else if (speed < 11.3) {
		    	   mList.setMets( 11.5d);
		    	   mList.setKjh( 48d);
		    	   mList.setKcalh( 11.4);
		       } else if (speed < 12) {
		    	   mList.setMets( 12.5d);
		    	   mList.setKjh( 52d);
		    	   mList.setKcalh( 12.4);
		       } else if (speed < 12.9) {
		    	   mList.setMets( 14.8d);
		    	   mList.setKjh( 62d);
		    	   mList.setKcalh( 14.8);
		       } else if (speed < 13.8) {
		    	   mList.setMets( 16.4d);
		    	   mList.setKjh( 69d);
		    	   mList.setKcalh( 16.4);
		       } else if (speed < 14.5) {
		    	   mList.setMets( 18.7d);
		    	   mList.setKjh( 78d);
		    	   mList.setKcalh( 18.7);
		       } else if (speed < 16) {
		    	   mList.setMets( 20.1d);
		    	   mList.setKjh( 84d);
		    	   mList.setKcalh( 20.1);
		       } else {
		    	   mList.setMets( 22.7d);
		    	   mList.setKjh( 95d);
		    	   mList.setKcalh( 22.7);
		       }
			
			break;
		 
		}
     	   
     	return mList;
		
	}
	/**
	 * BMR:RMR(Resting Metabolic Rate) 静息代谢率
	 */
	public static int getRMR(double weight, double height, int sex, int age) {
		// Any sex other than SEX_MAN or SEX_WOMEN leaves val at 0.
		int val = 0;
		double rmr = 0.0;
		switch (sex) {
		case SEX_MAN:
			// Example: weight 70, height 175 and age 30 give 700 + 1093.75 - 150 + 5 = 1648.75,
			// which rounds half up to 1649.
			rmr = 10 * weight + 6.25 * height - 5 * age + 5;
			val = getInt(String.valueOf(rmr));
			break;
		case SEX_WOMEN:
			// Uses the same terms with -161 instead of +5, so for equal inputs the result is 166
			// lower before rounding.
			rmr = 10 * weight + 6.25 * height - 5 * age - 161;
			val = getInt(String.valueOf(rmr));
			break;
		}
		return val;
		
		
	}
	
	
	public static GreatHeartRateEntity getGreatHr(int age){
		GreatHeartRateEntity mList= new GreatHeartRateEntity() ;
		
		// Example for age 30: hrm = 190, then 0.6 gives 114, 0.7 gives 133 and 0.8 gives 152.
		double hrm = getInt(String.valueOf(220 - age));
		double hrmm = getInt(String.valueOf(0.6 * hrm));
		// The 0.7 value is written to two setters, ReducedFatLLimit and
		// ImproveCardiovascularULimit, so those two bounds are always equal.
		mList.setReducedFatULimit((int) hrmm);
		hrmm = getInt(String.valueOf(0.7 * hrm));
		mList.setReducedFatLLimit((int) hrmm);
		mList.setImproveCardiovascularULimit((int) hrmm);
		hrmm = getInt(String.valueOf(0.8 * hrm));
		mList.setImproveCardiovascularLLimit((int) hrmm);
		return mList;
	}
	
	public static GreatHeartRateEntity getGreatHr(int age,int bh){
		GreatHeartRateEntity mList= new GreatHeartRateEntity() ;
		
		// Scales the span between 220 - age and bh, then adds bh back. Example: age 30 and bh 60
		// give hrm = 130; 0.65 gives 84.5 + 60 = 144.5, which rounds to 145, and 0.75 gives 97.5 +
		// 60 = 157.5, which rounds to 158.
		double hrm = getInt(String.valueOf(220 - age - bh));
		double hrmm = getInt(String.valueOf(0.65 * hrm+(double)bh));
		mList.setReducedFatULimit((int) hrmm);
		hrmm = getInt(String.valueOf(0.75 * hrm+(double)bh));
		mList.setReducedFatLLimit((int) hrmm);
		mList.setImproveCardiovascularULimit((int) hrmm);
		hrmm = getInt(String.valueOf(0.85 * hrm+(double)bh));
		mList.setImproveCardiovascularLLimit((int) hrmm);
		return mList;
	}
	
	
    /**
     * Works from the decimal text of the value, so HALF_UP applies to the printed digits: 1648.75
     * becomes 1649, 144.5 becomes 145, and -2.5 becomes -3, because half up rounds away from zero.
     */
    private static int getInt(String val){
   	 BigDecimal big = new BigDecimal(val);
   	 big = big.setScale(0, BigDecimal.ROUND_HALF_UP);
   	 return big.intValue();
   	
   }
	
}
