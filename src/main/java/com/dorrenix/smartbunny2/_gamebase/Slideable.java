package com.dorrenix.smartbunny2._gamebase;

import com.dorrenix.minifc.gameengine.sprite.Sprite;
import com.dorrenix.minifc.miniawt.Window;

import java.util.Vector;

/**
 * Moves sprites to their targets in a few painted frames.
 */
public class Slideable {

	private static final int FRAME_MILLIS = 30;

	private final Window window;
	// Each entry: the sprite, and its start and target as {x, y, targetX, targetY}.
	private final Vector sprites = new Vector();
	private final Vector points = new Vector();

	public Slideable(Window window) {
		this.window = window;
	}

	public void addSlidingObject(Sprite sprite, int x, int y) {
		sprites.addElement(sprite);
		points.addElement(new int[] {sprite.x, sprite.y, x, y});
	}

	/**
	 * Moves every sprite added in 'frames' painted steps and returns when they have arrived. The
	 * list is emptied unless keep is set.
	 */
	public void perform(int frames, boolean keep) {
		for (int f = 1; f <= frames; f++) {
			for (int i = 0; i < sprites.size(); i++) {
				int[] p = (int[]) points.elementAt(i);
				((Sprite) sprites.elementAt(i)).setLocation(p[0] + (p[2] - p[0]) * f / frames, p[1] + (p[3] - p[1]) * f / frames);
			}
			window.update();
			try {
				Thread.sleep(FRAME_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
		if (!keep) {
			sprites.removeAllElements();
			points.removeAllElements();
		}
	}
}
