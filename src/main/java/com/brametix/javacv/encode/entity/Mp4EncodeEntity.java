/*
 * Holds the MP4 encode choices: video codec, screen size, CRF, preset and frame rate, plus audio
 * codec, bitrate and channel layout. Each is set on its own and read back as an enum or number.
 * The screen size is kept as the chosen text and is split into width and height only when read.
 */
package com.brametix.javacv.encode.entity;

import com.brametix.javacv.encode.type.AudioBitRateType;
import com.brametix.javacv.encode.type.AudioChannelType;
import com.brametix.javacv.encode.type.AudioCodecType;
import com.brametix.javacv.encode.type.EncodeType;
import com.brametix.javacv.encode.type.PresetType;
import com.brametix.javacv.encode.type.VideoCodecType;

public class Mp4EncodeEntity extends AEncodeEntity {

	VideoCodecType videoCodec;
	// "WxH", possibly with a suffix such as " (Full HD, 1080p)"
	String screenSize;
	int crf;
	PresetType preset;
	int frameRate;

	AudioCodecType audioCodec;
	AudioBitRateType audioBitRate;
	AudioChannelType audioChannel;

	@Override
	public EncodeType getEncodeType() {
		return EncodeType.MP4;
	}

	public int getWidth() {
		// Splits on "x" or space: "1920x1080 (Full HD, 1080p)" gives "1920", "1080", "(Full", and
		// so on, so index 0 is 1920. A screenSize that was never set throws NullPointerException,
		// and text not starting with digits throws NumberFormatException.
		return Integer.parseInt(screenSize.split("[x ]")[0]);
	}

	public int getHeight() {
		// The same split as getWidth; index 1 is the height, 1080 in that example.
		return Integer.parseInt(screenSize.split("[x ]")[1]);
	}

	public VideoCodecType getVideoCodec() {
		return videoCodec;
	}

	public void setVideoCodec(VideoCodecType videoCodec) {
		this.videoCodec = videoCodec;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	public int getCrf() {
		return crf;
	}

	public void setCrf(int crf) {
		this.crf = crf;
	}

	public PresetType getPreset() {
		return preset;
	}

	public void setPreset(PresetType preset) {
		this.preset = preset;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public AudioCodecType getAudioCodec() {
		return audioCodec;
	}

	public void setAudioCodec(AudioCodecType audioCodec) {
		this.audioCodec = audioCodec;
	}

	public AudioBitRateType getAudioBitRate() {
		return audioBitRate;
	}

	public void setAudioBitRate(AudioBitRateType audioBitRate) {
		this.audioBitRate = audioBitRate;
	}

	public AudioChannelType getAudioChannel() {
		return audioChannel;
	}

	public void setAudioChannel(AudioChannelType audioChannel) {
		this.audioChannel = audioChannel;
	}
}
