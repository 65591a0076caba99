package com.dorrenix.smartbunny2._gamebase;

import com.dorrenix.minifc.miniawt.Application;

/**
 * The MIDlet the phone starts: it shows the game's page, whose play button starts the canvas.
 */
public class GenericApp extends Application {

	public GenericPage pPage;
	public GenericCanvas pCanvas;

	// 0 shows the page at once, 1 slides it in.
	public int transitionMode;
	public boolean disableAllAnimation;
	public boolean fullScreen;
	// Where Properties.load finds the game's files.
	public String gameBase = "/";
	public float playTime;
	public int score;

	private boolean started;

	public GenericApp(boolean transition, boolean disableAllAnimation, boolean fullScreen) {
		transitionMode = transition ? 1 : 0;
		this.disableAllAnimation = disableAllAnimation;
		this.fullScreen = fullScreen;
	}

	protected void startApp() {
		if (!started) {
			started = true;
			pCanvas.onCreate();
			pPage.templateOnLoad();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		pCanvas.onDestroy();
	}
}
