/*
 * Stand-in for the maker's engine minifc: a MIDP canvas that shows one scene built from its
 * template, and a message pad over it. A tap picks the top visible sprite under it, on the pad
 * while one is open, else on the scene, and calls handleCanvasMouseEvent with action 0.
 */
package com.dorrenix.minifc.miniawt;

import com.dorrenix.minifc.gameengine.Texture;
import com.dorrenix.minifc.gameengine.gui.MessagePad;
import com.dorrenix.minifc.gameengine.sprite.SceneSprite;
import com.dorrenix.minifc.gameengine.sprite.Sprite;
import com.dorrenix.minifc.ministl.Properties;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class Window extends Canvas {

	// The scene shown.
	public SceneSprite scene;
	private Properties template;
	private Sprite picked;
	private Graphics graphics;

	public Window(boolean fullScreen) {
		setFullScreenMode(fullScreen);
		Desktop.width = getWidth();
	}

	public void loadTemplate(String base, String name) {
		template = new Properties();
		template.load(base, name);
	}

	public Properties getTemplate() {
		return template;
	}

	private int virtual(String name, String attr) {
		return Desktop.virtualToDesktop(template.getPropertyAttributeInt(name, attr, 0));
	}

	/**
	 * A new scene of the template's entries that name it as their scene, in their order: x, y, w,
	 * h, tx, ty in virtual units, color, gui, visible (0 hides it), text, texture and texture3.
	 */
	public SceneSprite getScene(String sceneName) {
		SceneSprite s = new SceneSprite();
		for (int i = 0; i < template.getPropertyCount(); i++) {
			String n = template.getPropertyName(i);
			if (sceneName.equals(template.getPropertyAttribute(n, "scene", null))) {
				Sprite sprite = new Sprite(virtual(n, "x"), virtual(n, "y"), virtual(n, "w"), virtual(n, "h"));
				sprite.color = sprite.colorBright = template.getPropertyAttributeColor(n, "color", -1);
				sprite.guiType = template.getPropertyAttributeInt(n, "gui", 0);
				sprite.visible = template.getPropertyAttributeInt(n, "visible", 1) != 0;
				sprite.setText(template.getPropertyAttribute(n, "text", null));
				sprite.textOffsetX = virtual(n, "tx");
				sprite.textOffsetY = virtual(n, "ty");
				String t = template.getPropertyAttribute(n, "texture", null);
				String t3 = template.getPropertyAttribute(n, "texture3", null);
				if (t != null) {
					Texture texture = getTexture(t);
					sprite.setTextures(texture, texture, t3 == null ? null : getTexture(t3));
				}
				s.addGroup(n, sprite);
			}
		}
		return s;
	}

	public Texture getTexture(String name) {
		return new Texture(template.getPropertyAttribute(name, "label", ""));
	}

	public Sprite getCurrentPickedSprite() {
		return picked;
	}

	public void show() {
		Display.getDisplay(Application.instance).setCurrent(this);
	}

	// Paints now.
	public void update() {
		repaint();
		serviceRepaints();
	}

	protected void paint(Graphics g) {
		graphics = g;
		render(true);
	}

	public void render(boolean redraw) {
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		if (scene != null) {
			scene.paint(graphics, false);
		}
		if (MessagePad.isOpen()) {
			MessagePad.paint(graphics);
		}
	}

	public void pointerPressed(int x, int y) {
		SceneSprite target = MessagePad.isOpen() ? MessagePad.getScene() : scene;
		picked = target == null ? null : target.pick(x, y);
		if (MessagePad.isOpen()) {
			MessagePad.tapped(picked);
		} else {
			handleCanvasMouseEvent(this, 0, x, y);
		}
		repaint();
	}

	public void handleCanvasMouseEvent(Window win, int action, int x, int y) {
	}

	public void onClose(String callerName, int action) {
	}

	public void onMessagePadOpen(String callerName) {
	}

	public void paintFocusBox(Graphics g, Sprite s) {
	}
}
