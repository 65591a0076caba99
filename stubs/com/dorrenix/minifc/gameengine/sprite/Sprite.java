/*
 * Stand-in for the maker's engine minifc: a rectangle drawn with MIDP as its colour (-1 for none),
 * its texture and its text.
 */
package com.dorrenix.minifc.gameengine.sprite;

import com.dorrenix.minifc.gameengine.Texture;
import com.dorrenix.minifc.ministl.StrBuf;

import javax.microedition.lcdui.Graphics;

public class Sprite {

	public int x, y, width, height;
	public int color = -1;
	public int colorBright = -1;
	public Texture texture;
	public Texture textureBright;
	// Drawn instead of the texture while status is not 0.
	public Texture texture3;
	public boolean visible = true;
	// 1 for a button, drawn with a frame.
	public int guiType;
	public int textureOffsetY;
	public Object userDefined;
	public int status;
	public StrBuf name = new StrBuf("");
	public int textOffsetX, textOffsetY;
	private String text;

	public Sprite(int x, int y, int width, int height) {
		setLocation(x, y);
		this.width = width;
		this.height = height;
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setTextures(Texture t, Texture tBright, Texture t3) {
		texture = t;
		textureBright = tBright;
		texture3 = t3;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text == null ? "" : text;
	}

	public boolean contains(int px, int py) {
		return visible && px >= x && py >= y && px < x + width && py < y + height;
	}

	public void paint(Graphics g, boolean focused) {
		if (!visible) {
			return;
		}
		int c = focused ? colorBright : color;
		if (c != -1) {
			g.setColor(c);
			g.fillRect(x, y, width, height);
		}
		if (guiType == 1) {
			g.setColor(0);
			g.drawRect(x, y, width - 1, height - 1);
		}
		Texture t = status != 0 && texture3 != null ? texture3 : focused ? textureBright : texture;
		if (t != null) {
			t.paint(g, x, y + textureOffsetY, width, height);
		}
		if (text != null) {
			g.setColor(0);
			int lineY = y + textOffsetY;
			for (int start = 0, end; start <= text.length(); start = end + 1, lineY += g.getFont().getHeight()) {
				end = text.indexOf('\n', start);
				end = end == -1 ? text.length() : end;
				g.drawString(text.substring(start, end), x + textOffsetX, lineY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
