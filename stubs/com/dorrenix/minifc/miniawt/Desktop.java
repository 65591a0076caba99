/*
 * Stand-in for the maker's engine minifc: the layout's virtual units, 240 across the screen.
 */
package com.dorrenix.minifc.miniawt;

public class Desktop {

	public static final int VIRTUAL_WIDTH = 240;

	// The screen's width in pixels, set by the first window.
	public static int width = VIRTUAL_WIDTH;

	public static int virtualToDesktop(int v) {
		return v * width / VIRTUAL_WIDTH;
	}
}
