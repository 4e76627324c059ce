/*
 * Copies a MovieFileEntity's path and stream facts into an object that has no setters. It hands
 * them out raw or as display strings and file-name parts.
 */
package com.brametix.entity;

import com.brametix.util.file.FileUtil;

/**
 * The media facts that the dialog and the encode panels read.
 */
public class VideoInfoEntity {

	String filePath;
	int width;
	int height;
	int f_r;
	String v_c_n;
	String a_c_n;
	int s_r;
	int a_ch;
	long videoLengthFile;

	/**
	 * Reads MovieFileEntity's package-private fields directly, which works because both classes
	 * share a package. The uuid is not copied.
	 */
	public static VideoInfoEntity toVideoInfoEntity(MovieFileEntity mFile) {
		VideoInfoEntity entity = new VideoInfoEntity();
		entity.filePath = mFile.filePath;
		entity.width = mFile.width;
		entity.height = mFile.height;
		entity.f_r = mFile.f_r;
		entity.v_c_n = mFile.v_c_n;
		entity.a_c_n = mFile.a_c_n;
		entity.s_r = mFile.s_r;
		entity.a_ch = mFile.a_ch;
		entity.videoLengthFile = mFile.videoLength;
		return entity;
	}

	/**
	 * Columns that were NULL in the database arrive as 0, so they show as "0x0".
	 */
	public String getScreenSize() {
		return width + "x" + height;
	}

	public int getF_r() {
		return f_r;
	}

	public String getV_c_n() {
		return v_c_n;
	}

	public String getA_c_n() {
		return a_c_n;
	}

	public int getS_r() {
		return s_r;
	}

	public int getA_ch() {
		return a_ch;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * "/a/clip.mp4" gives "clip", and getFileExt gives "mp4" without the dot.
	 */
	public String getFileName() {
		return FileUtil.getFileName(filePath);
	}

	public String getFileExt() {
		return FileUtil.getFileExt(filePath);
	}

	/**
	 * Codecs and size in one string, e.g. "h264/aac 640x360".
	 */
	public String getCodecInfo() {
		// A null codec prints as "null", e.g. "h264/null 640x360".
		return v_c_n + "/" + a_c_n + " " + getScreenSize();
	}

	public long getVideoLengthFile() {
		return videoLengthFile;
	}
}
