/*
 * Stand-in for the maker's engine minifc, which is served nowhere: a plain MIDlet base with console
 * output. Only the members the game calls.
 */
package com.dorrenix.minifc.miniawt;

import javax.microedition.midlet.MIDlet;

public abstract class Application extends MIDlet {

	public static Application instance;

	public Application() {
		instance = this;
	}

	public static void print(String s) {
		System.out.print(s);
	}

	public static void println(String s) {
		System.out.println(s);
	}

	public static String getApplicationName() {
		String name = instance.getAppProperty("MIDlet-Name");
		return name != null ? name : "";
	}
}
