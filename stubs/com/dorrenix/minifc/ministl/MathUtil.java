/*
 * Stand-in for the maker's engine minifc.
 */
package com.dorrenix.minifc.ministl;

public class MathUtil {

	public static int abs(int x) {
		return x < 0 ? -x : x;
	}
}
