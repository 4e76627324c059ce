/*
 * Audio codecs that pair the ffmpeg encoder from getName(), e.g. libmp3lame, with the label from
 * toString(), e.g. "MP3".
 */
package com.brametix.javacv.encode.type;

public enum AudioCodecType {
	AAC("aac", "AAC"),
	MP3("libmp3lame", "MP3");

	// ffmpeg 인코더 이름
	final String name;
	final String label;

	AudioCodecType(String name, String label) {
		this.name = name;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return label;
	}
}
