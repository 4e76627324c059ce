/*
 * Video codecs that pair the ffmpeg encoder from getName(), e.g. libx264, with the label from
 * toString(), e.g. "H.264 (AVC)".
 */
package com.brametix.javacv.encode.type;

public enum VideoCodecType {
	H264("libx264", "H.264 (AVC)"),
	H265("libx265", "H.265 (HEVC)");

	// ffmpeg 인코더 이름
	final String name;
	final String label;

	VideoCodecType(String name, String label) {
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
