/*
 * Lists the TIMELINE rows of a media, fills in their missing start and end thumbnails with ffmpeg,
 * and stores rows back, replacing by DOC_ID. Everything goes over the shared AMDB connection. A
 * typical flow is getUserTimelineList, then extractTimelineThumb for each row, then updateIndex.
 * Database and ffmpeg failures are logged and swallowed, so callers see empty lists, null images
 * or rows that were not saved. close() shuts the shared connection, which the next database call
 * reopens.
 */
package com.brametix.indexer.service;

import com.brametix.dbs.AMDB;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.brametix.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.bramp.ffmpeg.builder.FFmpegBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The users' marked timelines, kept in the TIMELINE table.
 */
public class TimelineIndexer {

	private static final Logger logger = LoggerFactory.getLogger(TimelineIndexer.class);

	/**
	 * Made lazily by the synchronized getInstance(), so every thread shares one object.
	 */
	private static TimelineIndexer instance;

	// 갤러리 썸네일 폭
	private static final int THUMB_WIDTH = 160;

	public static synchronized TimelineIndexer getInstance() {
		if (instance == null) {
			instance = new TimelineIndexer();
		}
		return instance;
	}

	/**
	 * The timelines of one media, in time order.
	 */
	public List<TimelineEntity> getUserTimelineList(String mediaId) {
		List<TimelineEntity> list = new ArrayList<>();
		// Ordered by TIME_MS, so spans come out by start time.
		try (PreparedStatement ps = AMDB.getConnection().prepareStatement("SELECT * FROM TIMELINE WHERE MEDIA_ID = ? ORDER BY TIME_MS")) {
			ps.setString(1, mediaId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					TimelineEntity entity = new TimelineEntity();
					entity.setDocId(rs.getString("DOC_ID"));
					entity.setMediaId(rs.getString("MEDIA_ID"));
					entity.setTimeMs(rs.getLong("TIME_MS"));
					entity.setTimeMsEnd(rs.getLong("TIME_MS_END"));
					// The image columns may be NULL; extractTimelineThumb treats null as "not made
					// yet".
					entity.setImageData(rs.getBytes("IMAGE_DATA"));
					entity.setImageDataEnd(rs.getBytes("IMAGE_DATA_END"));
					entity.setFilePath(rs.getString("FILE_PATH"));
					entity.setVideoLengthFile(rs.getLong("VIDEO_LENGTH_FILE"));
					list.add(entity);
				}
			}
		} catch (SQLException e) {
			logger.error("타임라인 조회 실패 : " + mediaId + ", " + e.getMessage());
		}
		return list;
	}

	/**
	 * Fills the missing start and end thumbnails with the frames at timeMs and timeMsEnd.
	 */
	public TimelineEntity extractTimelineThumb(String videoPath, TimelineEntity entity) {
		// Only missing images are made, so a stored thumbnail is never extracted again. A failed
		// extraction leaves null, and the next call tries again.
		if (entity.getImageData() == null) {
			entity.setImageData(extractFrame(videoPath, entity.getTimeMs()));
		}
		// An end of 0 means the end is not marked, so no end frame is taken.
		if (entity.getTimeMsEnd() > 0 && entity.getImageDataEnd() == null) {
			entity.setImageDataEnd(extractFrame(videoPath, entity.getTimeMsEnd()));
		}
		return entity;
	}

	private byte[] extractFrame(String videoPath, long timeMs) {
		File jpgFile = null;
		try {
			jpgFile = File.createTempFile("thumb_", ".jpg");
			// 3500 ms becomes -ss 3.500. scale=160:-2 keeps the aspect ratio with an even height,
			// e.g. 1920x1080 becomes 160x90.
			FFmpegBuilder builder = new FFmpegBuilder()
					.overrideOutputFiles(true)
					.addExtraArgs("-ss", TimeUtils.toSecondDetailFromMills(timeMs))
					.addInput(videoPath)
					.addOutput(jpgFile.getAbsolutePath())
					.setFrames(1)
					.setVideoFilter("scale=" + THUMB_WIDTH + ":-2")
					.done();
			FFMpegInstance.getFFMpeg().run(builder);
			// If ffmpeg wrote nothing, the file is still the empty one createTempFile made, so
			// null is returned instead of an empty array.
			return jpgFile.length() > 0 ? Files.readAllBytes(jpgFile.toPath()) : null;
		} catch (IOException | RuntimeException e) {
			logger.error("썸네일 추출 실패 : " + videoPath + " @" + timeMs + "ms, " + e.getMessage());
			return null;
		} finally {
			// Runs after the bytes are read, on success and on failure, so no temp JPEG is left
			// behind.
			if (jpgFile != null) {
				jpgFile.delete();
			}
		}
	}

	/**
	 * Stores the timeline, replacing the row with the same doc id.
	 */
	public void updateIndex(TimelineEntity entity) {
		// H2's MERGE with KEY (DOC_ID) updates the row with that DOC_ID or inserts a new one.
		String sql = "MERGE INTO TIMELINE (DOC_ID, MEDIA_ID, TIME_MS, TIME_MS_END, IMAGE_DATA, IMAGE_DATA_END, FILE_PATH, VIDEO_LENGTH_FILE) KEY (DOC_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		try (PreparedStatement ps = AMDB.getConnection().prepareStatement(sql)) {
			ps.setString(1, entity.getDocId());
			ps.setString(2, entity.getMediaId());
			ps.setLong(3, entity.getTimeMs());
			ps.setLong(4, entity.getTimeMsEnd());
			ps.setBytes(5, entity.getImageData());
			ps.setBytes(6, entity.getImageDataEnd());
			ps.setString(7, entity.getFilePath());
			ps.setLong(8, entity.getVideoLengthFile());
			// A failure is only logged, so the caller cannot tell the row was not saved.
			ps.executeUpdate();
		} catch (SQLException e) {
			logger.error("타임라인 저장 실패 : " + entity.getDocId() + ", " + e.getMessage());
		}
	}

	/**
	 * Closes the connection that MovieFileDB shares too; any later query reopens it.
	 */
	public void close() {
		try {
			AMDB.close();
		} catch (SQLException e) {
			logger.error("DB 종료 실패 : " + e.getMessage());
		}
	}
}
