/*
 * Stand-in for the maker's engine minifc. The game's art is missing: a texture is a blank
 * placeholder drawn as the one-letter label the layout gives it.
 */
package com.dorrenix.minifc.gameengine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Texture {

	public final String label;

	public Texture(String label) {
		this.label = label;
	}

	public void paint(Graphics g, int x, int y, int width, int height) {
		g.setColor(0);
		g.drawString(label, x + width / 2, y + (height - Font.getDefaultFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
	}
}
