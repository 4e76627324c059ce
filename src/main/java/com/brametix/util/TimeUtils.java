package com.brametix.util;

public class TimeUtils {

	/**
	 * Seconds with the milliseconds kept, as ffmpeg takes them for -ss and -to: 3500 gives "3.500".
	 */
	public static String toSecondDetailFromMills(long ms) {
		// 65007 gives "65.007", seconds only, no minutes.
		return String.format("%d.%03d", ms / 1000, ms % 1000);
	}
}
