/*
 * Builds a map from media id to video file info for a list of timelines, querying the movie file
 * database once per distinct id. Along the way it copies each found file path onto its timeline,
 * and extracts and re-indexes end thumbnails that are missing.
 */
package com.brametix.encode.helper;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.VideoInfoEntity;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncodeHelper {

	private static final Logger logger = LoggerFactory.getLogger(EncodeHelper.class);
	
	public static HashMap<String, VideoInfoEntity> generateMediaInfoMap(List<TimelineEntity> timelineList) {
		HashMap<String, VideoInfoEntity> fileMap = new HashMap<>();
		// A null or empty list yields an empty map, never null.
		if(timelineList == null || timelineList.isEmpty()) return fileMap;
		
		for (TimelineEntity entity : timelineList) {
			// On a repeat id the cached value is reused, so the file path and the thumbnail step
			// below still get vEntity without another query.
			VideoInfoEntity vEntity = fileMap.get(entity.getMediaId());
			if(vEntity == null) {
				List<MovieFileEntity> list = AMDB.getMovieFileDB().getMovieFileFromUUID(entity.getMediaId());
				// Only the first matching database row is used; an id with no rows is not cached,
				// so it is queried again the next time it appears.
				if (!list.isEmpty()) vEntity = VideoInfoEntity.toVideoInfoEntity(list.get(0));						
				if(vEntity != null) {
					fileMap.put(entity.getMediaId(), vEntity);
				}
			}
			if(vEntity != null) entity.setFilePath(vEntity.getFilePath());
			
			// An end thumbnail is extracted only when an end time is set, no end image exists yet
			// and the media file was found.
			if(entity.getTimeMsEnd() > 0 && entity.getImageDataEnd() == null && vEntity != null) {
				entity = TimelineIndexer.getInstance().extractTimelineThumb(vEntity.getFilePath(), entity);				
				TimelineIndexer.getInstance().updateIndex(entity);
				logger.info("존재하지 않는 End 지점의 타임라인 이미지 업데이트 : " + entity.getDocId());
			}
		}
		
		return fileMap;
	}
}
