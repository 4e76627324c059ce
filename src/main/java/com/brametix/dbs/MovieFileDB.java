/*
 * Turns MOVIE_FILE rows, read over the shared AMDB connection, into MovieFileEntity objects.
 */
package com.brametix.dbs;

import com.brametix.entity.MovieFileEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovieFileDB {

	private static final Logger logger = LoggerFactory.getLogger(MovieFileDB.class);

	/**
	 * The file rows of a media id, empty when there is none.
	 */
	public List<MovieFileEntity> getMovieFileFromUUID(String uuid) {
		List<MovieFileEntity> list = new ArrayList<>();
		// Rows come in ID order, so the first entry has the lowest ID of that uuid. The statement
		// closes on each call, but the shared connection stays open.
		try (PreparedStatement ps = AMDB.getConnection().prepareStatement("SELECT * FROM MOVIE_FILE WHERE UUID = ? ORDER BY ID")) {
			ps.setString(1, uuid);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A NULL numeric column reads as 0 and a NULL text column as null.
					list.add(new MovieFileEntity(rs.getString("UUID"), rs.getString("FILE_PATH"), rs.getInt("WIDTH"), rs.getInt("HEIGHT"), rs.getInt("FRAME_RATE"),
							rs.getString("VIDEO_CODEC"), rs.getString("AUDIO_CODEC"), rs.getInt("SAMPLE_RATE"), rs.getInt("CHANNELS"), rs.getLong("VIDEO_LENGTH")));
				}
			}
		} catch (SQLException e) {
			// A failure is only logged. The caller gets the rows read so far, or an empty list,
			// but never null or an exception.
			logger.error("미디어 파일 조회 실패 : " + uuid + ", " + e.getMessage());
		}
		return list;
	}
}
