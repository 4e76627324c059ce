/*
 * Joins several video files into one with ffmpeg's concat demuxer and stream copy. The constructor
 * validates and sorts the inputs and caches the result. execute sums the probed durations for
 * progress, writes the concat list file and runs ffmpeg. The output goes to the given folder, or
 * to the first input's folder when none is given, and takes its extension from the inputs.
 */
package com.brametix.encode.operator;

import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.brametix.javacv.ffmpeg.FFmpegOp;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bramp.ffmpeg.FFprobe;
import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;
import net.bramp.ffmpeg.probe.FFmpegProbeResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class VideoMerge extends AVideoOp {

	List<String> targetFileList = new ArrayList<String>();
	String outputFolderPath = "";
	String outputFileName = "";
	
	boolean preCheck = false;
	/**
	 * preCheck overwrites this with each input's extension in turn, so the last file checked
	 * decides the output extension.
	 */
	String fileExt = "mp4";
	
	public VideoMerge(List<String> targetFileList, String outputFolderPath, String outputFileName) {
		this.targetFileList = targetFileList;
		this.outputFolderPath = outputFolderPath;
		this.outputFileName = outputFileName;
		
		preCheck = preCheck();
	}
	
	/**
	 * Fails on the first missing file or when fewer than two files are given. The in-place sort
	 * makes the merge order lexical path order; for example, "10.mp4" comes before "2.mp4".
	 */
	public boolean preCheck() {
		for (String filePath : targetFileList) {
			File file = new File(filePath);
			if (file.exists() == false) {
				addLog("Warn : 파일 병합을 진행할수가 없습니다. 병합 대상의 파일중 존재하지 않는 파일이 있습니다. - " + file.getAbsolutePath());
				return false;
			}
			
			fileExt = FileUtil.getFileExt(file);
		}
		
		if (targetFileList.size() < 2) {
			addLog("Warn : 파일 병합을 진행할수가 없습니다. 2개이상의 파일이 지정되지 않았습니다.");
			return false;
		}
		
		Collections.sort(targetFileList);
		
		return true;
	}
	
	@Override
	public boolean execute(IProgressMonitor monitor) throws InterruptedException, IOException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		
		if (preCheck == false) {
			return false;
		}
		
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		subMonitor.subTask("영상 병합중...");
		
		double durationSec = 0;
		
		// If a probe fails, the sum read so far is kept.
		try {
			FFprobe ffprobe = FFMpegInstance.getFFprobe();
			for (String filePath : targetFileList) {
				FFmpegProbeResult probeResult = ffprobe.probe(filePath);
				durationSec += probeResult.getFormat().duration;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// The duration passed to FFmpegOp.run never goes below 1000 seconds.
		if (durationSec < 1000) {
			durationSec = 1000;
		}
		System.out.println("durationSec:" + durationSec);
		
		// create concat input file
		File inputFile = FFmpegOp.createMergeInputTextFile(targetFileList);
		
		File outputDir = null;
		if (Utils.isEmpty(outputFolderPath)) {
			File file = new File(targetFileList.get(0));
			outputDir = file.getParentFile();
		}else {
			outputDir = new File(outputFolderPath);
			if (outputDir.exists() == false) {
				outputDir.mkdirs();
			}
		}
		
		// Any extension in outputFileName is replaced by the inputs' extension.
		String outputPath = outputDir.getAbsolutePath() + File.separator + FileUtil.getExceptExt(outputFileName) + "." + fileExt;
		// "-safe 0" lets the concat list hold absolute paths. "-c copy" joins the streams without
		// re-encoding, so the inputs need matching codecs.
		FFmpegBuilder builder = new FFmpegBuilder()
				.overrideOutputFiles(true)
				.addExtraArgs("-safe", "0")
				.addExtraArgs("-f", "concat")
				.addInput(inputFile.getAbsolutePath())
				.addOutput(outputPath) 
				.addExtraArgs("-c", "copy")
				.done();
		
		FFmpegJob.State state = FFmpegOp.run(builder, subMonitor, durationSec);
		if (state == FFmpegJob.State.FINISHED) {
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	public int getTotalTaskCount() {
		return targetFileList.size();
	}
	
	/**
	 * Sample run that merges three files into a fixed folder with a null monitor.
	 */
	public static void main(String[] args) {
		List<String> outputFileList = new ArrayList<String>();
		outputFileList.add("D:\\test\\1.mp4");
		outputFileList.add("D:\\test\\2'.mp4");
		outputFileList.add("D:\\test\\3.mp4");
		
		String outputDirPath = "D:\\test";
		String mergeFileName = "test_merge";
		
		VideoMerge mergeOp = new VideoMerge(outputFileList, outputDirPath, mergeFileName);
		try {
			mergeOp.execute(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
