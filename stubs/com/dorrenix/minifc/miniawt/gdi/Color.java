/*
 * Stand-in for the maker's engine minifc: colours as MIDP's 0xRRGGBB.
 */
package com.dorrenix.minifc.miniawt.gdi;

public class Color {

	public static int getColor(int r, int g, int b) {
		return (r << 16) | (g << 8) | b;
	}
}
