package com.brametix.util.file;

import com.brametix.util.Utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

	private static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

	// 이 프로그램이 만드는 파일 경로의 최대 길이
	private static final int MAX_FILE_PATH_LENGTH = 255;

	/**
	 * The extension without the dot, "" when there is none.
	 */
	public static String getFileExt(File file) {
		// Only the file name, not the folders, is looked at.
		return getFileExt(file.getName());
	}

	public static String getFileExt(String path) {
		return FilenameUtils.getExtension(path);
	}

	/**
	 * The base name without folder and extension: "/a/clip.mp4" gives "clip".
	 */
	public static String getFileName(String path) {
		return FilenameUtils.getBaseName(path);
	}

	/**
	 * "clip.mp4" gives "clip"; any folders stay.
	 */
	public static String getExceptExt(String name) {
		return FilenameUtils.removeExtension(name);
	}

	public static int getMaxFilePathLength() {
		return MAX_FILE_PATH_LENGTH;
	}

	/**
	 * Cuts the end of path so that it and an extension of up to four characters fit
	 * getMaxFilePathLength().
	 */
	public static String getMaxValidFilePathEndCut(String path) {
		// 255 - 5 = 250, so a longer path keeps its first 250 characters.
		int max = getMaxFilePathLength() - ".xxxx".length();
		return path.length() > max ? path.substring(0, max) : path;
	}

	public static boolean delete(String path) {
		// False, with no exception, when the file is missing or cannot be deleted.
		return new File(path).delete();
	}

	/**
	 * Moves the file to the user's trash: through the desktop where the platform supports it, else
	 * into the freedesktop.org trash folder with its .trashinfo.
	 */
	public static boolean trash(File file) {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH)) {
			return Desktop.getDesktop().moveToTrash(file);
		}

		String dataHome = System.getenv("XDG_DATA_HOME");
		// An unset or empty XDG_DATA_HOME falls back to ~/.local/share/Trash.
		Path trashDir = Utils.isEmpty(dataHome) ? Paths.get(System.getProperty("user.home"), ".local", "share", "Trash") : Paths.get(dataHome, "Trash");
		try {
			Files.createDirectories(trashDir.resolve("files"));
			Files.createDirectories(trashDir.resolve("info"));

			// 휴지통에 같은 이름이 있으면 번호를 붙인다
			String name = file.getName();
			// If "clip.mp4" is taken it tries "2_clip.mp4", then "3_clip.mp4", checking only the
			// files folder.
			for (int i = 2; Files.exists(trashDir.resolve("files").resolve(name)); i++) {
				name = i + "_" + file.getName();
			}

			// The path is URI-escaped and absolute; the date is local time with no zone.
			String info = "[Trash Info]\nPath=" + file.getAbsoluteFile().toURI().getRawPath()
					+ "\nDeletionDate=" + LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS) + "\n";
			// The .trashinfo is written before the move, under the same chosen name.
			Files.write(trashDir.resolve("info").resolve(name + ".trashinfo"), info.getBytes(StandardCharsets.UTF_8));
			Files.move(file.toPath(), trashDir.resolve("files").resolve(name));
			return true;
		} catch (IOException e) {
			logger.error("휴지통 이동 실패 : " + file.getAbsolutePath() + ", " + e.getMessage());
			return false;
		}
	}
}
