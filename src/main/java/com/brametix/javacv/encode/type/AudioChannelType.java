/*
 * Channel layouts with their channel counts: 1, 2 and 6 for 5.1 surround.
 */
package com.brametix.javacv.encode.type;

public enum AudioChannelType {
	Mono(1), Stereo(2), Surround51(6);

	final int channel;

	AudioChannelType(int channel) {
		this.channel = channel;
	}

	public int getChannel() {
		return channel;
	}

	/**
	 * MP3 carries at most two channels.
	 */
	public static AudioChannelType[] getMp3Type() {
		// A new array on each call, so a caller may change it without touching the enum.
		return new AudioChannelType[] { Mono, Stereo };
	}
}
