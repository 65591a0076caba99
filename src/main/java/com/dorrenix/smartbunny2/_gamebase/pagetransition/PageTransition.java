package com.dorrenix.smartbunny2._gamebase.pagetransition;

import com.dorrenix.minifc.miniawt.Desktop;
import com.dorrenix.smartbunny2._gamebase.GenericPage;
import com.dorrenix.smartbunny2._gamebase.Slideable;

public class PageTransition {

	public static final int FRAMES = 6;

	/**
	 * Mode 0 shows the page as it is; mode 1 slides its scene in from the right.
	 */
	public static void performTransition(GenericPage page, int mode) {
		if (mode == 1 && !page.pApp.disableAllAnimation) {
			Slideable slide = new Slideable(page);
			page.scene.setLocation(Desktop.width, 0);
			slide.addSlidingObject(page.scene, 0, 0);
			slide.perform(FRAMES, false);
		}
		page.update();
	}
}
