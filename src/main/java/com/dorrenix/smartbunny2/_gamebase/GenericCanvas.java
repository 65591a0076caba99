package com.dorrenix.smartbunny2._gamebase;

import com.dorrenix.minifc.gameengine.gui.MessagePad;
import com.dorrenix.minifc.gameengine.sprite.SceneSprite;
import com.dorrenix.minifc.gameengine.sprite.Sprite;
import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.minifc.miniawt.Window;

import javax.microedition.lcdui.Graphics;

/**
 * The game screen's base: it loads the template GameCanvas.txt, shows sceneGame, and answers the
 * help button (sceneHelp until the next tap) and the quit button (the pad MSG_QUIT_GAME).
 */
public class GenericCanvas extends Window {

	public GenericApp pApp;
	public SceneSprite sceneGame;
	public SceneSprite sceneHelp;
	public boolean isGameInitialized;

	public GenericCanvas(GenericApp app) {
		super(app.fullScreen);
		pApp = app;
	}

	// The game ships no translations: the text is the default.
	public String LT_TEXT(String key, String def) {
		return def;
	}

	public void useCustomFocusBox() {
		sceneGame.pFocusBoxPaintListener = this;
		MessagePad.getScene().pFocusBoxPaintListener = this;
	}

	public void paintFocusBox(Graphics g, Sprite s) {
		g.setColor(0xFF0000);
		g.drawRect(s.x, s.y, s.width - 1, s.height - 1);
	}

	/**
	 * Loads the game, or shows it again as it was when it is loaded already.
	 */
	public void startCanvas() {
		if (!isGameInitialized) {
			loadTemplate(pApp.gameBase, "GameCanvas.txt");
			templateOnLoad();
		} else {
			show();
			update();
		}
	}

	public void templateOnLoad() {
		scene = sceneGame;
		show();
	}

	public void templateOnUnload() {
	}

	// Unloads the game and goes back to the page.
	public void exitGame(int code) {
		templateOnUnload();
		isGameInitialized = false;
		pApp.pPage.templateOnLoad();
	}

	public void handleCanvasMouseEvent(Window win, int action, int x, int y) {
		Sprite picked = getCurrentPickedSprite();
		if (action != 0 || picked == null) {
			return;
		}
		if (scene == sceneHelp) {
			scene = sceneGame;
		} else if (picked.name.compareTo("btnHelp") == 0) {
			scene = sceneHelp;
		} else if (picked.name.compareTo("btnQuit") == 0) {
			MessagePad.open(this, LT_TEXT("MSG_QUIT_GAME", "Quit game?"), Application.getApplicationName(), "MSG_QUIT_GAME",
					2, this);
		}
	}

	public void onCreate() {
	}

	public void onDestroy() {
	}
}
