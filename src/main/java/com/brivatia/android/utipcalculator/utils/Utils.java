package com.brivatia.android.utipcalculator.utils;

import android.util.Log;

import java.math.BigDecimal;

public class Utils {
    
    public static String cutDouble(double number){
	// Plain digits, as 10000000.00 and not 1.0E7, so the point and its two digits are found.
	String res = BigDecimal.valueOf(round(number, 2)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();

	int pointInd = res.indexOf("."); // find where in
				       // the number we have
				       // the point.
	String intPart = res.substring(0, pointInd);
	String fractionPart = res.substring(pointInd + 1, res.length());
	
	if (fractionPart.length() > 1){
	    fractionPart = fractionPart.substring(0,2);
	    res = intPart + "." + fractionPart;
	}
	else{
	    // Only one fraction digit is left, so pad it to two.
	    res += "0";
	}
	return res;
    }
    
    public static String cutDoubleDollar(double number){
	String res = "$ "+Utils.cutDouble(number);
	Log.i("res", res);
	
	return res;
    }
    
    public static double round(double value, int places) {
	// Built from the printed decimal form, not the binary value, so 2.675 rounds up to 2.68.
	BigDecimal bd = new BigDecimal(Double.toString(value));
	bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
	return bd.doubleValue();
    }
    
}
