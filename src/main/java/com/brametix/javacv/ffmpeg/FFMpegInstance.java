/*
 * Hands out one shared FFmpeg and one shared FFprobe wrapper from the bramp ffmpeg library.
 */
package com.brametix.javacv.ffmpeg;

import java.io.IOException;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFprobe;

/**
 * The ffmpeg and ffprobe programs on PATH, each made once.
 */
public class FFMpegInstance {

	private static FFmpeg ffmpeg;
	private static FFprobe ffprobe;

	public static synchronized FFmpeg getFFMpeg() throws IOException {
		if (ffmpeg == null) {
			// If the constructor throws IOException, the field stays null and the next call tries
			// again.
			ffmpeg = new FFmpeg("ffmpeg");
		}
		return ffmpeg;
	}

	public static synchronized FFprobe getFFprobe() throws IOException {
		if (ffprobe == null) {
			ffprobe = new FFprobe("ffprobe");
		}
		return ffprobe;
	}
}
