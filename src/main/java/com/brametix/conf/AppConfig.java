package com.brametix.conf;

/**
 * The settings that are kept between starts.
 */
public class AppConfig {

	// 최근에 지정한 저장 폴더
	public String recentFolderPath = "";
}
