/*
 * Stand-in for the maker's engine minifc: the string a sprite is named by.
 */
package com.dorrenix.minifc.ministl;

public class StrBuf {

	private final String s;

	public StrBuf(String s) {
		this.s = s;
	}

	public int indexOf(String str) {
		return s.indexOf(str);
	}

	public StrBuf substring(int begin) {
		return new StrBuf(s.substring(begin));
	}

	public int parseInt() {
		return Integer.parseInt(s);
	}

	public int compareTo(String other) {
		return s.compareTo(other);
	}

	public char charAt(int i) {
		return s.charAt(i);
	}

	public int length() {
		return s.length();
	}

	public String toString() {
		return s;
	}
}
