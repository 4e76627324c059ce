/*
 * Finds the data folder, from the brametix.home system property or else .brametix under the user's
 * home, creates it, and loads the one kept setting, recentFolderPath, from brametix.properties
 * into a single AppConfig. Callers get the object through instance(), change appConfig() fields in
 * place and call saveBrametixConfig() to write them back. Loading happens once, in the first
 * instance() call.
 */
package com.brametix.conf;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns the data folder, ~/.brametix or the one that the system property brametix.home names, and
 * the settings file in it.
 */
public class ConfigManager {

	private static final Logger logger = LoggerFactory.getLogger(ConfigManager.class);

	/**
	 * Made lazily by the synchronized instance(), so every thread gets the same object and the
	 * same AppConfig.
	 */
	private static ConfigManager instance;

	private final File dataFolder;
	private final AppConfig appConfig = new AppConfig();

	public static synchronized ConfigManager instance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	private ConfigManager() {
		// getAbsoluteFile fixes a relative brametix.home against the working directory at first
		// use. The result of mkdirs is ignored: if the folder is missing, the later reads and
		// writes fail and are only logged.
		dataFolder = new File(System.getProperty("brametix.home", System.getProperty("user.home") + File.separator + ".brametix")).getAbsoluteFile();
		dataFolder.mkdirs();

		Properties props = new Properties();
		// A missing file leaves props empty. A read failure is logged. In both cases
		// recentFolderPath falls back to "".
		if (getConfigFile().exists()) {
			try (Reader reader = Files.newBufferedReader(getConfigFile().toPath(), StandardCharsets.UTF_8)) {
				props.load(reader);
			} catch (IOException e) {
				logger.error("설정 파일 읽기 실패 : " + e.getMessage());
			}
		}
		appConfig.recentFolderPath = props.getProperty("recentFolderPath", "");
	}

	public AppConfig appConfig() {
		return appConfig;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	private File getConfigFile() {
		return new File(dataFolder, "brametix.properties");
	}

	/**
	 * Builds a fresh Properties holding only recentFolderPath and overwrites the whole file. A
	 * write failure is only logged, so the caller cannot tell it happened.
	 */
	public void saveBrametixConfig() {
		Properties props = new Properties();
		props.setProperty("recentFolderPath", appConfig.recentFolderPath);
		try (Writer writer = Files.newBufferedWriter(getConfigFile().toPath(), StandardCharsets.UTF_8)) {
			props.store(writer, "Brametix");
		} catch (IOException e) {
			logger.error("설정 파일 저장 실패 : " + e.getMessage());
		}
	}
}
