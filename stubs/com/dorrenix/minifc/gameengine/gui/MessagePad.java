/*
 * Stand-in for the maker's engine minifc: one message pad at a time over a window, with a title,
 * a text and yes / no (2), OK (1) or no buttons (0). A tap on a visible sprite of its scene closes
 * it and tells the listener: action 1 for yes, 2 for no, 0 for OK or any other sprite.
 */
package com.dorrenix.minifc.gameengine.gui;

import com.dorrenix.minifc.gameengine.sprite.SceneSprite;
import com.dorrenix.minifc.gameengine.sprite.Sprite;
import com.dorrenix.minifc.miniawt.Desktop;
import com.dorrenix.minifc.miniawt.Window;

import javax.microedition.lcdui.Graphics;

public class MessagePad {

	private static final SceneSprite scene = new SceneSprite();
	private static boolean open;
	private static String text, title, name;
	private static Window listener;

	public static SceneSprite getScene() {
		return scene;
	}

	public static boolean isOpen() {
		return open;
	}

	private static Sprite button(String name, int x, String text, boolean visible) {
		Sprite s = scene.getSprite(name);
		if (s == null) {
			s = new Sprite(Desktop.virtualToDesktop(x), Desktop.virtualToDesktop(88), Desktop.virtualToDesktop(60),
					Desktop.virtualToDesktop(20));
			s.guiType = 1;
			s.color = s.colorBright = 0xDDDDDD;
			s.setText(text);
			s.textOffsetX = s.textOffsetY = Desktop.virtualToDesktop(4);
			scene.addGroup(name, s);
		}
		s.visible = visible;
		return s;
	}

	public static void open(Window canvas, String text, String title, String name, int buttons, Window listener) {
		MessagePad.text = text;
		MessagePad.title = title;
		MessagePad.name = name;
		MessagePad.listener = listener;
		scene.focusedItem = button("btnYes", 40, "Yes", buttons == 2);
		button("btnNo", 140, "No", buttons == 2);
		Sprite ok = button("btnOk", 90, "OK", buttons == 1);
		if (buttons == 1) {
			scene.focusedItem = ok;
		}
		open = true;
		listener.onMessagePadOpen(name);
		canvas.update();
	}

	public static void tapped(Sprite sprite) {
		if (sprite != null) {
			open = false;
			listener.onClose(name, sprite.name.compareTo("btnYes") == 0 ? 1 : sprite.name.compareTo("btnNo") == 0 ? 2 : 0);
		}
	}

	public static void paint(Graphics g) {
		int x = Desktop.virtualToDesktop(10), y = Desktop.virtualToDesktop(10);
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, Desktop.virtualToDesktop(220), Desktop.virtualToDesktop(105));
		g.setColor(0);
		g.drawRect(x, y, Desktop.virtualToDesktop(220), Desktop.virtualToDesktop(105));
		Sprite lines = new Sprite(x + 4, y + 2, 0, 0);
		lines.setText(title + "\n" + text);
		lines.paint(g, false);
		scene.paint(g, false);
	}
}
