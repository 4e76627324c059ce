package com.brametix.util;

public class StringUtils {

	/**
	 * Pads str on the right with pad up to length characters; a longer str is returned as it is.
	 */
	public static String getRPad(String str, int length, String pad) {
		StringBuilder sb = new StringBuilder(str);
		while (sb.length() < length) {
			sb.append(pad);
		}
		return sb.toString();
	}
}
