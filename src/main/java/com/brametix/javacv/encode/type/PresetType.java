package com.brametix.javacv.encode.type;

/**
 * x264/x265 presets; the names are the -preset values, and toString() stays name().
 */
public enum PresetType {
	/**
	 * Renaming a constant changes both the -preset value and the shown text.
	 */
	ultrafast, superfast, veryfast, faster, fast, medium, slow, slower, veryslow
}
