/*
 * Lets panels read the host's timeline marks and its media-by-id map, remove a mark, and ask
 * whether stream copy is possible.
 */
package com.brametix.encode.dialog;

import com.brametix.entity.VideoInfoEntity;
import com.brametix.javacv.entity.TimelineEntity;

import java.util.List;
import java.util.Map;

public interface IVideoCutMerge {

	List<TimelineEntity> getTimelineList();
	
	void removeTimeline(TimelineEntity entity);
	
	Map<String, VideoInfoEntity> getMediaIdMap();
	
	boolean canStreamCopy();
}
