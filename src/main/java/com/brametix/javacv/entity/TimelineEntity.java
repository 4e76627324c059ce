package com.brametix.javacv.entity;

/**
 * One marked span of a video. Times are in ms, and 0 means the point is not marked; the images are
 * JPEG thumbnails of the start and end frames.
 */
public class TimelineEntity {

	String docId;
	String mediaId;
	long timeMs;
	long timeMsEnd;
	/**
	 * The arrays are kept as given, not copied.
	 */
	byte[] imageData;
	byte[] imageDataEnd;
	String filePath;
	// 파일의 영상 길이(초)
	long videoLengthFile;

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public long getTimeMs() {
		return timeMs;
	}

	public void setTimeMs(long timeMs) {
		this.timeMs = timeMs;
	}

	public long getTimeMsEnd() {
		return timeMsEnd;
	}

	public void setTimeMsEnd(long timeMsEnd) {
		this.timeMsEnd = timeMsEnd;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public byte[] getImageDataEnd() {
		return imageDataEnd;
	}

	public void setImageDataEnd(byte[] imageDataEnd) {
		this.imageDataEnd = imageDataEnd;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getVideoLengthFile() {
		return videoLengthFile;
	}

	public void setVideoLengthFile(long videoLengthFile) {
		this.videoLengthFile = videoLengthFile;
	}

	public String getTimeStr() {
		return toTimeStr(timeMs);
	}

	public String getTimeEndStr() {
		return toTimeStr(timeMsEnd);
	}

	/**
	 * Meaningful only when an end is marked; with the end at 0 the difference is negative.
	 */
	public String getDurationStr() {
		return toTimeStr(timeMsEnd - timeMs);
	}

	/**
	 * HH:mm:ss of a time in ms, e.g. 3723000 gives "01:02:03".
	 */
	private static String toTimeStr(long ms) {
		// Whole seconds, ms dropped: 1999 gives "00:00:01". Hours pass 24: 90000000 gives
		// "25:00:00".
		long sec = ms / 1000;
		return String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
	}
}
