/*
 * Stand-in for the maker's engine minifc.
 */
package com.dorrenix.minifc.ministl;

import java.util.Vector;

public class StringUtil {

	/**
	 * The pieces of s between the separators; an empty piece after a last separator is dropped,
	 * so "1,2," gives {"1", "2"}.
	 */
	public static String[] strsplit(String s, char sep) {
		Vector parts = new Vector();
		int start = 0;
		for (int i = s.indexOf(sep); i != -1; i = s.indexOf(sep, start)) {
			parts.addElement(s.substring(start, i));
			start = i + 1;
		}
		if (start < s.length()) {
			parts.addElement(s.substring(start));
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
