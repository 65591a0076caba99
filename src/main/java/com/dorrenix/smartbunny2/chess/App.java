/*
 * Sets up the chess application by giving the shared app base this package's page and game canvas.
 */
package com.dorrenix.smartbunny2.chess;

import com.dorrenix.smartbunny2._gamebase.GenericApp;

public class App extends GenericApp {

	public App() {
		super(true, false, true);

		pPage = new Page(this);
		pCanvas = new Canvas(this);
	}

}
