/*
 * Cuts marked ranges out of media files without re-encoding and can join the pieces into one file.
 * videoCut first checks the marks against the media map and the codec rule in canJoinOrgQuality,
 * then does the work inside a progress dialog. Each cuttable mark goes through cutEntityProcess,
 * which names the output and calls VideoCut. The collected piece paths are then sorted and handed
 * to VideoMergeOperator through a list file. Both stages share one SubMonitor of 100 units.
 */
package com.brametix.encode.dialog;

import com.brametix.dbs.AMDB;
import com.brametix.encode.operator.VideoCut;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.VideoInfoEntity;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.encode.entity.AEncodeEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.ffmpeg.FFmpegOp;
import com.brametix.javacv.ffmpeg.operator.VideoMergeOperator;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.TimeUtils;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;
import com.brametix.util.thread.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bramp.ffmpeg.job.FFmpegJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoCutMergeOperator {
	
	private static final Logger logger = LoggerFactory.getLogger(VideoCutMergeOperator.class);
	
	/**
	 * Shows a warning and returns false when a mark's media id is missing from fileMap, when no
	 * mark has both times above zero, or when merging is requested and canJoinOrgQuality fails.
	 * Otherwise it returns true after runProgressDialog returns, and failures inside the job
	 * appear only as error dialogs.
	 */
	public static boolean videoCut(AEncodeEntity eEntity, final Map<String, VideoInfoEntity> fileMap, final List<TimelineEntity> timelineList) {
		final String saveFolderPath = eEntity.getSaveFolderPath();
		final String mergeFileName = eEntity.getMergeFileName();
		final boolean isMerge = Utils.isNotEmpty(mergeFileName);
		
		// Starts true and is cleared by the first mark that has a known file and both times set;
		// marks without an end time are skipped silently.
		boolean hasInvalidCutTimeline = true;
		boolean hasInvalidFile = false;
		
		final List<TimelineEntity> canCutList = new ArrayList<TimelineEntity>();
		for(TimelineEntity entity : timelineList) {
			VideoInfoEntity mFile = fileMap.get(entity.getMediaId());
			if(mFile != null && (entity.getTimeMs() > 0 && entity.getTimeMsEnd() > 0)) {
				canCutList.add(entity);
				hasInvalidCutTimeline = false;
			}
			else if(mFile == null) {
				hasInvalidFile = true;
				break;//파일이 하나라도 누락되어 있다면, 아에 자르기를 수행하지 않는다.
			}
		}
		
		// 파일 누락 오류 발생시, 종료
		if(hasInvalidFile) {
			AMDialog.warning("자르기 불가", "타임라인에 대하여 존재하지 않는 미디어 파일이 있습니다. 파일을 확인해주세요.");
			return false;
		}
		
		if(hasInvalidCutTimeline){//잘라낼 정보가 아무것도 없으면 종료
			AMDialog.warning("자르기 불가", "잘라낼 정보가 존재하지 않습니다. 종료지점이 마킹된 타임라인이 있는지 확인해주세요.");
			return false;
		}
		
		boolean canMerge = canJoinOrgQuality(fileMap, timelineList);
		if(isMerge && !canMerge) {
			AMDialog.warning("병합 해제 필요", "서로 다른 코텍에 대해서는 현재 병합할수 없습니다. 병합체크를 해제해주세요.");
			return false;
		}
		
		ThreadUtil.runProgressDialog(monitor -> {
				SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
				// Cutting gets 50 of the 100 units when a merge follows, and all 100 otherwise.
				// setWorkRemaining then splits that share evenly, so four pieces with merge on
				// take 12.5 units each.
				int split = isMerge ? 50 : 100;
				SubMonitor childMonitor = subMonitor.split(split);
				
				List<String> cutFilePathList = new ArrayList<String>();
				
				try {
					
					childMonitor.setWorkRemaining(canCutList.size());
					
					for(TimelineEntity entity : canCutList) {
						SubMonitor cutMonitor = childMonitor.split(1);
						if(cutMonitor.isCanceled()) {
							throw new InterruptedException("작업 중단..");
						}
						
						VideoInfoEntity mFile = fileMap.get(entity.getMediaId());
						cutMonitor.subTask("영상 잘라내기중 - " + mFile.getFileName());
						
						if(mFile != null) { //UUID로 잘라낼 미디어 파일 찾음
							String outputDirPath = "";
							if(Utils.isEmpty(saveFolderPath)) {
								File parentDir = new File(mFile.getFilePath());
								outputDirPath = parentDir.getParentFile().getAbsolutePath();
							}
							else {
								outputDirPath = saveFolderPath;
							}
							
							String cutFilePath = cutEntityProcess(mFile, entity, outputDirPath, cutMonitor);
							cutFilePathList.add(cutFilePath);
						}
						
						cutMonitor.done();
						childMonitor.worked(1);
					}
				}catch(InterruptedException | OperationCanceledException ie){
					throw ie;
				}catch(Exception e){
					e.printStackTrace();
					GUIHelper.syncExec(() -> AMDialog.error("오류 발생", "영상을 자르는 도중에 오류가 발생하였습니다."));
					return ;
				}
				
				if(isMerge && !cutFilePathList.isEmpty()) {
					SubMonitor childMonitor2 = subMonitor.split(50);
						
					// Pieces are merged in the lexical order of their full paths, not in timeline
					// order.
					Collections.sort(cutFilePathList);
					
					// With only one piece, nothing is merged and that piece keeps its cut name.
					if(cutFilePathList.size() > 1) {
						
						String checkFilePath = cutFilePathList.get(0);
						File checkFile = new File(checkFilePath);
						String outputDirPath = checkFile.getParentFile().getAbsolutePath();
						String ext = FileUtil.getFileExt(checkFile.getName());
						// The merged file goes into the first sorted piece's folder, using that
						// piece's extension and the merge file name as its base.
						String outputPath = outputDirPath + File.separator + mergeFileName + "." + ext;
						childMonitor2.subTask("자른 파일 병합중 - " + outputPath);
						
						try {
							File inputFile = FFmpegOp.createMergeInputTextFile(cutFilePathList);
							VideoMergeOperator mOp = new VideoMergeOperator();
							FFmpegJob.State state = mOp.videoMerge(inputFile.getAbsolutePath(), outputPath, childMonitor2);
							// Pieces are deleted only after FFmpeg reports FINISHED. Any other
							// state becomes an IOException, so the pieces are kept and an error is
							// shown.
							if(state == FFmpegJob.State.FINISHED) {
								for(String cutFilePath : cutFilePathList) {
									FileUtil.delete(cutFilePath);
								}
							} else {
								throw new IOException("병합 실패");
							}
							
						}catch(Exception e) {
							e.printStackTrace();
							GUIHelper.syncExec(() -> AMDialog.error("오류 발생", "자른 영상을 병합하는 도중에 오류가 발생하였습니다."));
							childMonitor2.done();
							return;
						}
					}
					
					childMonitor2.done();
				}
				
				// The success notice is shown whether or not the pieces were merged.
				GUIHelper.syncExec(() -> AMDialog.notify("자르기 성공", "영상 자르기 작업이 완료되었습니다."));
		});
		
		return true;
	}
	
	/**
	 * 미디어 파일(VideoInfoEntity)과 타임라인엔티티를 이용해서, 잘라낼 작업을 수행한다.
	 * */
	private static String cutEntityProcess(VideoInfoEntity mFile, TimelineEntity entity, String outputDirPath, IProgressMonitor monitor) throws InterruptedException, IOException {
		// The piece name is the source base name, then '~', then the mark's time text with colons
		// turned into underscores. For example, clip with 00:01:05 gives clip~00_01_05 plus the
		// source extension.
		String ext = mFile.getFileExt();
		
		String fileName = mFile.getFileName();
		String outputFileName = fileName + "~" + entity.getTimeStr().replace(":", "_");
		String outputPath = outputDirPath + File.separator + outputFileName + "." + ext;
		
		//경로가 최대 길이를 넘으면 파일명을 줄인다
		if(outputPath.length() > FileUtil.getMaxFilePathLength()) {
			// Drops the last 11 characters of the base name, or all of a shorter one.
			outputFileName = fileName.substring(0, Math.max(0, fileName.length()-11)) + "~" + entity.getTimeStr().replace(":", "_");
			outputPath = outputDirPath + File.separator + outputFileName + "." + ext;
		}
		
		String start = TimeUtils.toSecondDetailFromMills(entity.getTimeMs());
		String to = TimeUtils.toSecondDetailFromMills(entity.getTimeMsEnd());
		
		System.out.println(start+", "+to);
		
		FFmpegJob.State state = VideoCut.videoCutSSTO(mFile.getFilePath(), mFile.getVideoLengthFile(), start, to, outputPath, monitor);
		// A cut that does not finish has its partial output deleted and is reported through an
		// IOException, which stops the caller's cut loop.
		if(state != FFmpegJob.State.FINISHED) {
			FileUtil.delete(outputPath);
			throw new IOException("자르기 실패");
		}
		
		return outputPath;
	}
	
	/**
	 * Maps media ids to VideoInfoEntity using the first movie-file database record for each id.
	 * For every mark that has an end time but no end image, it extracts that thumbnail and updates
	 * the timeline index.
	 */
	@Deprecated
	private static HashMap<String, VideoInfoEntity> checkAndUpdateEndThumb(List<TimelineEntity> timelineList) {
		
		HashMap<String, VideoInfoEntity> fileMap = new HashMap<String, VideoInfoEntity>();
		if(timelineList != null && !timelineList.isEmpty()) {
			for(TimelineEntity entity : timelineList) {
				// The map acts as a cache, so each id that is found queries the database once,
				// while an id with no record is queried again for every mark.
				VideoInfoEntity vEntity = fileMap.get(entity.getMediaId());
				if(vEntity == null) {
					List<MovieFileEntity> list = AMDB.getMovieFileDB().getMovieFileFromUUID(entity.getMediaId());
					if(!list.isEmpty()) {
						vEntity = VideoInfoEntity.toVideoInfoEntity(list.get(0));
					}
					if(vEntity != null) {
						fileMap.put(entity.getMediaId(), vEntity);
					}
				}
				
				if(entity.getTimeMsEnd() > 0 && entity.getImageDataEnd() == null && vEntity != null) {
					entity = TimelineIndexer.getInstance().extractTimelineThumb(vEntity.getFilePath(), entity);
					TimelineIndexer.getInstance().updateIndex(entity);
					logger.info("존재하지 않는 End 지점의 타임라인 이미지 업데이트 : " + entity.getDocId());
				}
			}
		}
		return fileMap;
	}
	
	/**
	 * Considers only marks with both times above zero, and returns false if such a mark's file is
	 * missing. Otherwise it compares each file's codec info, ignoring case, with the first
	 * non-empty value seen, so H264 and h264 pass while h264 and hevc fail. With no complete
	 * marks, the result is true.
	 */
	public static boolean canJoinOrgQuality(Map<String, VideoInfoEntity> fileMap, List<TimelineEntity> timelineList) {
		
		final List<TimelineEntity> canCutList = new ArrayList<TimelineEntity>();
		for(TimelineEntity entity : timelineList) {
			if((entity.getTimeMs() > 0 && entity.getTimeMsEnd() > 0)) {
				canCutList.add(entity);
			}
		}
		
		String codec = "";
		for(TimelineEntity entity : canCutList) {
			VideoInfoEntity mFile = fileMap.get(entity.getMediaId());
			
			if(mFile == null) {
				return false;
			}
			
			if(Utils.isEmpty(codec)) {
				codec = mFile.getCodecInfo();
			}
			
			if(!codec.equalsIgnoreCase(mFile.getCodecInfo())) {
				return false;
			}
			
			codec = mFile.getCodecInfo();
		}
		
		return true;
	}
}
