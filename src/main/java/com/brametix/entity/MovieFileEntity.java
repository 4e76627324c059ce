package com.brametix.entity;

import java.io.File;

/**
 * A media file's row in the database: its uuid, its path and the stream facts of the file.
 */
public class MovieFileEntity {

	/**
	 * Package-private so VideoInfoEntity copies them directly.
	 */
	String uuid;
	String filePath;
	int width;
	int height;
	int f_r;
	String v_c_n;
	String a_c_n;
	int s_r;
	int a_ch;
	long videoLength;

	public MovieFileEntity(String uuid, String filePath, int width, int height, int f_r, String v_c_n, String a_c_n, int s_r, int a_ch, long videoLength) {
		this.uuid = uuid;
		this.filePath = filePath;
		this.width = width;
		this.height = height;
		this.f_r = f_r;
		this.v_c_n = v_c_n;
		this.a_c_n = a_c_n;
		this.s_r = s_r;
		this.a_ch = a_ch;
		this.videoLength = videoLength;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * False for a null path, a missing file, or a folder.
	 */
	public boolean isExist() {
		return filePath != null && new File(filePath).isFile();
	}
}
