package com.brametix.javacv.encode.entity;

import com.brametix.javacv.encode.type.EncodeType;

/**
 * Base of the encode settings: where the results go and, when merging, the merged file's name.
 */
public abstract class AEncodeEntity {

	/**
	 * Both start as "", not null.
	 */
	String saveFolderPath = "";
	String mergeFileName = "";

	public abstract EncodeType getEncodeType();

	public String getSaveFolderPath() {
		return saveFolderPath;
	}

	public void setSaveFolderPath(String saveFolderPath) {
		this.saveFolderPath = saveFolderPath;
	}

	public String getMergeFileName() {
		return mergeFileName;
	}

	public void setMergeFileName(String mergeFileName) {
		this.mergeFileName = mergeFileName;
	}
}
