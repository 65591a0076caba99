/*
 * Chess menu page that, after the base page loads its template, runs the transition chosen by the
 * application's transition mode.
 */
package com.dorrenix.smartbunny2.chess;

import com.dorrenix.smartbunny2._gamebase.GenericApp;
import com.dorrenix.smartbunny2._gamebase.GenericPage;
import com.dorrenix.smartbunny2._gamebase.pagetransition.PageTransition;

public class Page extends GenericPage {

	public Page(GenericApp app) {
		super(app);
	}

	public void templateOnLoad() {
		super.templateOnLoad();
		PageTransition.performTransition(this, pApp.transitionMode);
	}

}
