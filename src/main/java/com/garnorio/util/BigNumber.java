package com.garnorio.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money sums without the rounding errors of double.
 */
public class BigNumber {

	/**
	 * price times num with two decimals, rounded half up, as text.
	 */
	public static String mulByTwoBit(double price, long num) {
		// valueOf keeps the double's shortest text, so price 0.1 and num 3 give "0.30", not a long
		// binary tail.
		return BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(num)).setScale(2, RoundingMode.HALF_UP).toString();
	}
}
