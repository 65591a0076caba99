/*
 * Stand-in for the maker's engine minifc: the game's text files, one entry a line,
 * "name|attribute=value|attribute=value", '#' starting a comment. A file stored in the record
 * store of the same name is read before the one shipped with the game.
 */
package com.dorrenix.minifc.ministl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class Properties {

	private final Vector entries = new Vector();
	private String fileName = "";

	public void load(String base, String name) {
		fileName = name;
		entries.removeAllElements();
		String text = null;
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			if (store.getNumRecords() > 0) {
				text = new String(store.getRecord(store.enumerateRecords(null, null, false).nextRecordId()), "UTF-8");
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// Nothing stored under this name.
		}
		try {
			if (text == null) {
				InputStream in = getClass().getResourceAsStream(base + name);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int c = in.read(); c != -1; c = in.read()) {
					out.write(c);
				}
				in.close();
				text = new String(out.toByteArray(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String[] lines = StringUtil.strsplit(text, '\n');
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.length() > 0 && line.charAt(0) != '#') {
				entries.addElement(StringUtil.strsplit(line, '|'));
			}
		}
	}

	/**
	 * Writes the entries, as they now stand, to the record store named like the file.
	 */
	public void save() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < entries.size(); i++) {
			String[] fields = (String[]) entries.elementAt(i);
			for (int j = 0; j < fields.length; j++) {
				text.append(j > 0 ? "|" : "").append(fields[j]);
			}
			text.append('\n');
		}
		try {
			byte[] data = text.toString().getBytes("UTF-8");
			RecordStore store = RecordStore.openRecordStore(fileName, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getFileName() {
		return fileName;
	}

	public int getPropertyCount() {
		return entries.size();
	}

	public String getPropertyName(int i) {
		return ((String[]) entries.elementAt(i))[0];
	}

	private String[] find(String name) {
		for (int i = 0; i < entries.size(); i++) {
			String[] fields = (String[]) entries.elementAt(i);
			if (fields[0].equals(name)) {
				return fields;
			}
		}
		return null;
	}

	// The field index of attr in the entry; with attr null, the first attribute.
	private static int field(String[] fields, String attr) {
		for (int j = 1; j < fields.length; j++) {
			if (attr == null || fields[j].startsWith(attr + "=")) {
				return j;
			}
		}
		return -1;
	}

	/**
	 * The attribute's value, "\n" in it read as a line break; def when there is none.
	 */
	public String getPropertyAttribute(String name, String attr, String def) {
		String[] fields = find(name);
		int j = fields == null ? -1 : field(fields, attr);
		if (j == -1) {
			return def;
		}
		String value = fields[j].substring(fields[j].indexOf('=') + 1);
		for (int k = value.indexOf("\\n"); k != -1; k = value.indexOf("\\n")) {
			value = value.substring(0, k) + '\n' + value.substring(k + 2);
		}
		return value;
	}

	public int getPropertyAttributeInt(String name, String attr, int def) {
		String value = getPropertyAttribute(name, attr, null);
		return value == null ? def : Integer.parseInt(value.trim());
	}

	// A colour written as hex RRGGBB.
	public int getPropertyAttributeColor(String name, String attr, int def) {
		String value = getPropertyAttribute(name, attr, null);
		return value == null ? def : Integer.parseInt(value.trim(), 16);
	}

	public void setPropertyAttribute(String name, String attr, String value) {
		String[] fields = find(name);
		int j = fields == null ? -1 : field(fields, attr);
		if (j != -1) {
			fields[j] = attr + "=" + value;
		}
	}
}
