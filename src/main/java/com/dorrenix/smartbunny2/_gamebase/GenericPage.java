package com.dorrenix.smartbunny2._gamebase;

import com.dorrenix.minifc.gameengine.sprite.Sprite;
import com.dorrenix.minifc.miniawt.Window;
import com.dorrenix.minifc.ministl.Properties;
import com.dorrenix.minifc.ministl.StringUtil;

/**
 * The start page (Page.txt): the play button, and the settings of Setting.txt, each shown by the
 * sprite of its name as "label: choice". A tap on a setting takes its next choice and stores it.
 */
public class GenericPage extends Window {

	public GenericApp pApp;
	private Properties settings;

	public GenericPage(GenericApp app) {
		super(app.fullScreen);
		pApp = app;
	}

	public void templateOnLoad() {
		loadTemplate(pApp.gameBase, "Page.txt");
		scene = getScene("scenePage");
		settings = new Properties();
		settings.load(pApp.gameBase, "Setting.txt");
		for (int i = 0; i < settings.getPropertyCount(); i++) {
			showSetting(settings.getPropertyName(i));
		}
		show();
	}

	private String[] choices(String name) {
		return StringUtil.strsplit(settings.getPropertyAttribute(name, "choices", ""), ',');
	}

	private void showSetting(String name) {
		Sprite sprite = scene.getSprite(name);
		if (sprite != null) {
			sprite.setText(settings.getPropertyAttribute(name, "label", name) + ": "
					+ choices(name)[settings.getPropertyAttributeInt(name, "selected", 0)]);
		}
	}

	public void handleCanvasMouseEvent(Window win, int action, int x, int y) {
		Sprite picked = getCurrentPickedSprite();
		if (action != 0 || picked == null) {
			return;
		}
		String name = picked.name.toString();
		if (name.equals("btnPlay")) {
			pApp.pCanvas.startCanvas();
		} else if (settings.getPropertyAttribute(name, "selected", null) != null) {
			int next = (settings.getPropertyAttributeInt(name, "selected", 0) + 1) % choices(name).length;
			settings.setPropertyAttribute(name, "selected", String.valueOf(next));
			settings.save();
			showSetting(name);
		}
	}
}
