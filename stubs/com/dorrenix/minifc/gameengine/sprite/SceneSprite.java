/*
 * Stand-in for the maker's engine minifc: a named group of sprites, drawn in the order they were
 * added and offset by the scene's own location.
 */
package com.dorrenix.minifc.gameengine.sprite;

import com.dorrenix.minifc.miniawt.Window;
import com.dorrenix.minifc.ministl.StrBuf;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SceneSprite extends Sprite {

	public Sprite focusedItem;
	// Draws the box around focusedItem; none is drawn without it.
	public Window pFocusBoxPaintListener;
	private final Vector sprites = new Vector();

	public SceneSprite() {
		super(0, 0, 0, 0);
	}

	// Adds sprite under name, in place of one already named so.
	public void addGroup(String name, Sprite sprite) {
		sprite.name = new StrBuf(name);
		Sprite old = getSprite(name);
		if (old != null) {
			sprites.setElementAt(sprite, sprites.indexOf(old));
		} else {
			sprites.addElement(sprite);
		}
	}

	public Sprite getSprite(String name) {
		for (int i = 0; i < sprites.size(); i++) {
			Sprite s = (Sprite) sprites.elementAt(i);
			if (s.name.compareTo(name) == 0) {
				return s;
			}
		}
		return null;
	}

	// The top visible sprite under the point, or null.
	public Sprite pick(int px, int py) {
		for (int i = sprites.size() - 1; i >= 0; i--) {
			Sprite s = (Sprite) sprites.elementAt(i);
			if (s.contains(px - x, py - y)) {
				return s;
			}
		}
		return null;
	}

	public void paint(Graphics g, boolean focused) {
		g.translate(x, y);
		for (int i = 0; i < sprites.size(); i++) {
			Sprite s = (Sprite) sprites.elementAt(i);
			s.paint(g, s == focusedItem);
		}
		if (focusedItem != null && focusedItem.visible && pFocusBoxPaintListener != null) {
			pFocusBoxPaintListener.paintFocusBox(g, focusedItem);
		}
		g.translate(-x, -y);
	}
}
