/*
 * Remuxes MPEG-TS video files into MP4 containers with ffmpeg's stream copy ("-c copy"), so
 * streams are rewrapped rather than re-encoded. The batch entry point runs inside a progress
 * dialog and gives each file one unit of work, which convertTsToMp4 subdivides into 100 percentage
 * steps driven by ffmpeg's reported output time. A failed file has its partial output removed and
 * its path collected, and all failed paths are shown together once the loop ends. tsToMP4 is a
 * simpler variant without progress reporting that returns a message string instead of a state.
 */
package com.brametix.encode.operator;

import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.brametix.javacv.ffmpeg.SWTProgressListener;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;
import com.brametix.util.thread.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFmpegExecutor;
import net.bramp.ffmpeg.FFprobe;
import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;
import net.bramp.ffmpeg.probe.FFmpegFormat;
import net.bramp.ffmpeg.probe.FFmpegProbeResult;
import net.bramp.ffmpeg.progress.Progress;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoTsToMp4 {
    private static final Logger logger = LoggerFactory.getLogger(VideoTsToMp4.class);
    
    public static void converToMp4 (List<File> tsFileList, boolean tsDelete) {
    	IRunnableWithProgress iRunnableWithProgress = (monitor) ->  {
    		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
    		// Resetting the remaining work to the file count makes each split(1) below one file's
    		// share, so for an empty list the loop is skipped and no dialog appears.
    		final int total = tsFileList.size();
    	    subMonitor.setWorkRemaining(total);
    	    
    	    List<String> errorList = new ArrayList<>();
    		int inx=1;
    		for(File file : tsFileList) {
    			SubMonitor split = subMonitor.split(1);
    			if(split.isCanceled()) {
    				throw new InterruptedException("작업 중단..");
    			}
    			if(tsDelete) {
    				split.setTaskName("( " + inx + " / " + total +" ) MP4로 고속 변환중.. ➔ TS 원본 파일은 삭제");
    			}else {
    				split.setTaskName("( " + inx + " / " + total +" ) MP4로 고속 변환중.. ➔ TS 원본 파일 유지");
    			}
    			inx++;
    			File outputFile = null;
    			try {
        			String fileBaseName = FilenameUtils.getBaseName(file.getAbsolutePath());
        			// The output path is rebuilt here the same way convertTsToMp4 derives it, so
        			// the catch block can remove a half-written MP4.
        			outputFile = new File(file.getParent(), fileBaseName + ".mp4");
    				convertTsToMp4(file, -1, split);
    				if(tsDelete) {
    					// Reached only when conversion did not throw, so an original is never
    					// trashed after an exception.
    					FileUtil.trash(file);
    				}
    			}catch (Exception e) {
    				if(outputFile!=null && outputFile.exists()) {
    					outputFile.delete();
    				}
    				//오류
    				logger.error("TS->MP4 변환중 오류 발생 : "+file.getAbsolutePath()+", "+e.getMessage());
    				e.printStackTrace();
    				errorList.add(file.getAbsolutePath());
    			}
    		}
    		subMonitor.done();
    		if(!errorList.isEmpty()) {
    			String errorString = String.join("\n", errorList);
    			// The dialog is opened through syncExec because SWT widgets may only be touched on
    			// the UI thread, while this runnable executes in the progress dialog's worker.
    			GUIHelper.syncExec(()-> AMDialog.showDetail("처리 결과 알림", "총 "+total+"개의 파일 중 "+errorList.size()+"개의 파일이 MP4 변환에 실패하였습니다", "파일이 정상적이지 않을수 있으니 파일을 점검해주세요.", errorString, "TS -> MP4 변환중 발생된 오류"));
    		}
    	};

    	ThreadUtil.runProgressDialog(iRunnableWithProgress);

    }
    
    /**
     * Returns FAILED without running ffmpeg when the input is missing or its extension is not "ts"
     * (case-insensitive), and writes the MP4 beside the input with the same base name. A
     * videoLengthSec below 1 makes it probe the file for its duration.
     */
    public static FFmpegJob.State convertTsToMp4(File inputFile, long videoLengthSec, IProgressMonitor monitor) throws IOException {
    	if(monitor==null) {
    		monitor = new NullProgressMonitor();
    	}
    	
    	if(!inputFile.exists()) return FFmpegJob.State.FAILED;

    	String inputFilePath = inputFile.getAbsolutePath();
		String fileBaseName = FilenameUtils.getBaseName(inputFile.getAbsolutePath());
		String ext = FilenameUtils.getExtension(inputFile.getAbsolutePath());

        if(!"ts".equalsIgnoreCase(ext)) {
        	return FFmpegJob.State.FAILED;
        }

        File file = new File(inputFile.getParent(), fileBaseName + ".mp4");
        String outputFilePath = file.getAbsolutePath();
		
		try {
			FFmpeg ffmpeg = FFMpegInstance.getFFMpeg();
			FFprobe ffprobe = FFMpegInstance.getFFprobe();
			
			// Only a SubMonitor is resized to 100 units, matching the whole-percent steps reported
			// below.
			if(monitor instanceof SubMonitor) {
				((SubMonitor)monitor).setWorkRemaining(100);
				((SubMonitor)monitor).subTask("▷ MP4로 변환중 : "+fileBaseName);
			}
			double d = videoLengthSec;
			// no usable length given: probe the input for its duration
			if(d < 1) {
				try {
					FFmpegProbeResult probeResult = ffprobe.probe(inputFilePath);
					FFmpegFormat format = probeResult.getFormat();
					d = format.duration;
				}catch(Exception e) {
					logger.error("probeResult.getFormat() error : " + inputFilePath);
				}
			}
			final double duration_s = d;
			FFmpegBuilder builder = new FFmpegBuilder()
				    .setInput(inputFilePath)     // Filename, or a FFmpegProbeResult
				    .addOutput(outputFilePath)   // Filename for the destination
				    .addExtraArgs("-c", "copy")
				    .done();
			
			logger.debug("convertExt:"+builder.build());
			FFmpegExecutor executor = new FFmpegExecutor(ffmpeg, ffprobe);
			 
		 
			FFmpegJob job = executor.createJob(builder, new SWTProgressListener(monitor) {
				 
				int gap = 0;
				// Duration is converted to nanoseconds to share a unit with out_time_ns; e.g. 120
				// s gives 1.2e11.
				final double duration_ns = duration_s * TimeUnit.SECONDS.toNanos(1);
		 
				@Override
				public void progress(Progress progress, IProgressMonitor monitor) {
					// With 120 s of input and out_time_ns of 3e10, this yields 25.0.
					double percentage = progress.out_time_ns / duration_ns * 100;
		 
					// gap holds the last whole percent already reported, so only the difference is
					// added; e.g. gap 25 and 27.9% gives worked 2, then gap becomes 27.
					int worked=(int)percentage-gap;
					if(worked>0) {
						monitor.worked(worked);
					}
					gap=(int)percentage;
				}
				
			});
			 
			job.run();
			
			monitor.done();
			return job.getState();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException("변환 오류 : "+inputFilePath+" - "+e.getMessage());
		}
    }
	
	/**
	 * Returns an explanatory message for MP4 input and an empty string otherwise; with no output
	 * path the MP4 is placed beside the input.
	 */
	public static String tsToMP4(String inputFilePath, String outputFilePath) throws IOException {

		File inputFile = new File(inputFilePath);
		if("mp4".equals(FileUtil.getFileExt(inputFile))) {
			return "mp4 파일을 mp4로 변환 할수 없습니다.";
		}
		
		if(Utils.isEmpty(outputFilePath)) {
			File file = new File(inputFile.getParent(), FileUtil.getFileName(inputFilePath) + ".mp4");
			outputFilePath = file.getAbsolutePath();
		}

		FFmpeg ffmpeg = FFMpegInstance.getFFMpeg();
		FFprobe ffprobe = FFMpegInstance.getFFprobe();
		
		FFmpegBuilder builder = new FFmpegBuilder()
			    .setInput(inputFilePath)     // Filename, or a FFmpegProbeResult
			    .addOutput(outputFilePath)   // Filename for the destination
			    .addExtraArgs("-c", "copy")
			    .done();
		 

		FFmpegExecutor executor = new FFmpegExecutor(ffmpeg, ffprobe);
		 
		// The job runs on the calling thread without a progress listener.
		executor.createJob(builder).run();
		 
		return "";
	 
	}
	
	public static void main(String[] args) {
		String input = "F:\\Down\\1\\.ts";
		
		File inputFile = new File(input);
		
		try {
			// A null monitor makes convertTsToMp4 substitute a NullProgressMonitor, and -1 forces
			// a duration probe.
			convertTsToMp4(inputFile, -1, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
