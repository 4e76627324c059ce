/*
 * Cuts segments out of movie files with an ffmpeg stream copy. The constructor resolves each
 * timeline's media id to an existing file through the movie file database and keeps only timelines
 * with a positive start and a positive end. execute then cuts each kept timeline into its own
 * file, collects the output paths in resultFileList and gives every cut an equal share of the
 * progress range. Messages from both steps go into the inherited log list.
 */
package com.brametix.encode.operator;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.ffmpeg.FFmpegOp;
import com.brametix.util.TimeUtils;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class VideoCut extends AVideoOp{

	/**
	 * When empty, each cut is written next to its source file.
	 */
	String outputFolderPath;
	List<TimelineEntity> cutTimelineList = new ArrayList<TimelineEntity>();
	List<String> resultFileList = new ArrayList<String>();
	
	public VideoCut(List<TimelineEntity> timelineList, String outputFolderPath) {
		this.outputFolderPath = outputFolderPath;
		
		preCheck(timelineList);
	}
	
	public boolean preCheck(List<TimelineEntity> timelineList) {
		// Caches the path found for each media id, so a repeated id queries the database only
		// once.
		Map<String, String> mediaIdFilePathMap = new HashMap<String, String>();
		boolean hasValidTimelineForCut = false;
		
		for (TimelineEntity entity : timelineList) {
			String mediaId = entity.getMediaId();
			String filePath = mediaIdFilePathMap.get(mediaId);
			
			// The first file recorded for the id that exists wins; if none exists, filePath stays
			// empty.
			if (Utils.isEmpty(filePath)) {
				List<MovieFileEntity> fileList = AMDB.getMovieFileDB().getMovieFileFromUUID(mediaId);
				for (MovieFileEntity mFile : fileList) {
					if (mFile.isExist()) {
						filePath = mFile.getFilePath();
						mediaIdFilePathMap.put(mediaId, filePath);
						break;
					}
				}
			}
			
			// A timeline without a resolvable file is logged as an error and is never added to
			// cutTimelineList.
			if (Utils.isEmpty(filePath)) {
				addLog("Error - 영상 자르기를 위한 파일이 존재하지 않습니다. : FildID : " + mediaId);
				continue;
			}
			
			entity.setFilePath(filePath);
			if (entity.getTimeMs() > 0 && entity.getTimeMsEnd() > 0) {
				hasValidTimelineForCut = true;
				cutTimelineList.add(entity);
			}else {
				// time/timeEnd 중 하나가 0 이하인경우 자르기 제외
				addLog("Warn - 영상 자르기를 위한 유효한 타임라인(Start ~ End)이 지정되지 않음 : " + entity.getTimeStr() + " / " + entity.getTimeEndStr() + " : " + entity.getFilePath());
			}
		}

		// Returns false when no timeline qualified for cutting.
		if (hasValidTimelineForCut == false) {
			return false;
		}
		return true;
	}

	@Override
	public boolean execute(IProgressMonitor monitor) throws InterruptedException, IOException {
		// The whole parent range of 100 goes to one child, which is then rescaled to one unit per
		// timeline; for example, 4 timelines give each cut 25% of the bar.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		SubMonitor childMonitor = subMonitor.split(100);
		childMonitor.setWorkRemaining(getTotalTaskCount());
		
		for (TimelineEntity timeline : cutTimelineList) {
			SubMonitor cutMonitor = childMonitor.split(1);
			// Cancellation is checked before each cut. The InterruptedException is rethrown
			// further down so it is not turned into a logged failure.
			if (cutMonitor.isCanceled()) {
				throw new InterruptedException("작업 중단..");
			}
			cutMonitor.subTask("영상 잘라내기중 - " + FileUtil.getFileName(timeline.getFilePath()));
			
			File outputDir = null;
			if (Utils.isEmpty(outputFolderPath)) {
				File file = new File(timeline.getFilePath());
				outputDir = file.getParentFile();
			}else {
				outputDir = new File(outputFolderPath);
				if (outputDir.exists() == false) {
					outputDir.mkdirs();
				}
			}
			
			try {
				String outputPath = cutOp(outputDir, timeline, cutMonitor);
				if (Utils.isEmpty(outputPath) == false) {
					File file = new File(outputPath);
					if (file.exists()) {
						resultFileList.add(file.getAbsolutePath());
					}else {
						addLog("Error output file not exist.");
					}
				}
			}catch (InterruptedException ie) {
				throw ie;
			}catch(Exception e) {
				e.printStackTrace();
				
				addLog("Error video cut: " + e.getMessage() + " - " + timeline.getFilePath());
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Writes the output to outputDir as "<name>~<start time with ':' replaced by '_'>.<ext>"; for
	 * example, a start string of "01:02:03" on movie.mp4 gives movie~01_02_03.mp4.
	 */
	private String cutOp(File outputDir, TimelineEntity timeline, IProgressMonitor monitor) throws InterruptedException, IOException {
		String filePath = timeline.getFilePath();
		String ext = FileUtil.getFileExt(filePath);
		String fileName = FileUtil.getFileName(filePath);
		
		String outputFileName = fileName + "~" + timeline.getTimeStr().replace(":", "_");
		
		String outputPath = outputDir.getAbsolutePath() + File.separator + outputFileName + "." + ext;
		// Trimming drops the last 11 characters of the base name, or all of it when the name has
		// 11 characters or fewer.
		if (outputPath.length() > FileUtil.getMaxFilePathLength()) {
			// 최대 경로 길이를 초과할 경우 파일명 자르기
			outputFileName = fileName.substring(0, Math.max(0, fileName.length() - 11)) + "~" + timeline.getTimeStr().replace(":", "_");
			outputPath = outputDir.getAbsolutePath() + File.separator + outputFileName + "." + ext;
		}
		
		// The millisecond times are converted to the strings handed to ffmpeg's -ss and -to
		// options.
		String start = TimeUtils.toSecondDetailFromMills(timeline.getTimeMs());
		String to = TimeUtils.toSecondDetailFromMills(timeline.getTimeMsEnd());
		
		FFmpegJob.State state = videoCutSSTO(filePath, timeline.getVideoLengthFile(), start, to, outputPath, monitor);
		
		// Only the FINISHED state yields a path; any other state deletes the output and throws.
		if (state == FFmpegJob.State.FINISHED) {
			return outputPath;
		}else {
			FileUtil.delete(outputPath);
			// A failed run is reported as an error after the partial output is deleted.
			throw new IOException("자르기 실패");
		}
	}
	
	/**
	 * Runs one ffmpeg cut with "-c copy", so streams are copied without re-encoding, and returns
	 * the job's final state. A null monitor becomes a no-op monitor, and a SubMonitor is given 100
	 * work units for this run.
	 */
	public static FFmpegJob.State videoCutSSTO(String inputFilePath, long videoLengthSec, String startSec, String toSec, String outputPath, IProgressMonitor monitor) throws IOException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		
		if (monitor instanceof SubMonitor){
			SubMonitor subMonitor = (SubMonitor)monitor;
			subMonitor.setWorkRemaining(100);
			subMonitor.subTask("자르기중: " + inputFilePath);
		}
		
		// A length under one second counts as unknown and is replaced by a probed duration, which
		// is then passed to FFmpegOp.run with the monitor.
		double duration = videoLengthSec;
		if (duration < 1) {
			duration = FFmpegOp.getDuration(inputFilePath);
		}
		
		FFmpegBuilder builder = new FFmpegBuilder()
				.addExtraArgs("-ss", startSec)
				.overrideOutputFiles(true)
				.addInput(inputFilePath)
				.addExtraArgs("-to", toSec)
				.addOutput(outputPath) 
				.addExtraArgs("-c", "copy")
				.done();
		
		FFmpegJob.State state = FFmpegOp.run(builder, monitor, duration);
		
		return state;
	}

	@Override
	public int getTotalTaskCount() {
		// One monitor unit for each timeline that passed preCheck.
		return cutTimelineList.size();
	}

	public List<String> getResultOutputFileList() {
		return resultFileList;
	}
	
}
