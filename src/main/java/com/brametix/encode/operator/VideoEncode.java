/*
 * Re-encodes a list of video files to MP4 with ffmpeg, using the settings of an Mp4EncodeEntity.
 * The constructor checks the inputs once and caches the verdict. execute then encodes each file in
 * sorted order into "<name>_E.mp4", records each output in encodedFileList and, when asked, moves
 * each source to the trash after its own encode finishes. With any other entity type, execute
 * skips the loop and returns true.
 */
package com.brametix.encode.operator;

import com.brametix.javacv.encode.entity.AEncodeEntity;
import com.brametix.javacv.encode.entity.Mp4EncodeEntity;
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
import org.eclipse.core.runtime.SubMonitor;

public class VideoEncode extends AVideoOp {

	AEncodeEntity encodeEntity = null;
	
	List<String> targetFileList = new ArrayList<String>();
	String outputFolderPath = "";
	boolean srcDelete = false;
	
	List<String> encodedFileList = new ArrayList<String>();
	
	/**
	 * Set in the constructor; execute returns false at once when it is false.
	 */
	boolean preCheck = false;
	
	public VideoEncode(AEncodeEntity encodeEntity, List<String> targetFileList, String outputFolderPath, boolean srcDelete) {
		this.encodeEntity = encodeEntity;
		this.targetFileList = targetFileList;
		this.outputFolderPath = outputFolderPath;
		this.srcDelete = srcDelete;
		
		preCheck = preCheck();
	}
	
	/**
	 * Missing files only log a warning and stay in the list; only an empty list fails. The sort
	 * works in place, so the caller's list is reordered as well.
	 */
	public boolean preCheck() {
		for (String filePath : targetFileList) {
			File file = new File(filePath);
			if (file.exists() == false) {
				addLog("Warn : 인코딩 대상의 파일중 존재하지 않는 파일이 있습니다. - " + file.getAbsolutePath());
			}
		}
		
		if (targetFileList.isEmpty()) {
			addLog("Warn : 인코딩할 대상의 파일이 지정되지 않았습니다.");
			return false;
		}
		
		Collections.sort(targetFileList);
		
		return true;
	}
	
	@Override
	public boolean execute(IProgressMonitor monitor) throws InterruptedException, IOException {
		if (preCheck == false) {
			return false;
		}
		
		boolean sameLoc = false;
		// With no output folder, the field is overwritten for each file with that file's own
		// parent folder.
		if (Utils.isEmpty(outputFolderPath)) {
			sameLoc = true;
		}
		
		if (encodeEntity instanceof Mp4EncodeEntity) {
			SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
			
			// Each file gets an equal integer share of 100; for example, 3 files get 33 units
			// each.
			int splitVal = 100 / targetFileList.size();
			
			System.out.println("splitVal:" + splitVal);
			
			for (String inputFilePath : targetFileList) {
				if (subMonitor.isCanceled()) {
					throw new InterruptedException("encoding cancel..");
				}
				SubMonitor childMonitor = subMonitor.split(splitVal);
				
				
				File inputFile = new File(inputFilePath);
				childMonitor.subTask("인코딩중: " + inputFile.getName());
				
				if (sameLoc) {
					outputFolderPath = inputFile.getParentFile().getAbsolutePath();
				}
				
				String outputFilePath = outputFolderPath + File.separator + FileUtil.getExceptExt(inputFile.getName()) + "_E";
				// ".mp4" is appended after the length adjustment, so the extension is never cut
				// off.
				outputFilePath = FileUtil.getMaxValidFilePathEndCut(outputFilePath) + ".mp4";
				
				System.out.println("outputFilePath:" + outputFilePath);
				
				// Fallback duration used when probing fails; the probe error is printed and
				// encoding goes on.
				double durationSec = 10000d;
				try {
					FFprobe ffprobe = FFMpegInstance.getFFprobe();
					FFmpegProbeResult probeResult = ffprobe.probe(inputFilePath);
					durationSec = probeResult.getFormat().duration;
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				Mp4EncodeEntity mp4Encode = (Mp4EncodeEntity)encodeEntity;
				
				FFmpegBuilder builder = new FFmpegBuilder()
					.addExtraArgs("-fflags", "+discardcorrupt")
					.setInput(inputFilePath)
					.overrideOutputFiles(true)
					.addOutput(outputFilePath)
					.setVideoFrameRate(Double.valueOf(mp4Encode.getFrameRate()))
					.setVideoCodec(mp4Encode.getVideoCodec().getName())
					.setVideoResolution(mp4Encode.getWidth(), mp4Encode.getHeight())
					.addExtraArgs("-preset", mp4Encode.getPreset().name())
					.addExtraArgs("-crf", String.valueOf(mp4Encode.getCrf()))
					.setAudioCodec(mp4Encode.getAudioCodec().getName())
					.addExtraArgs("-b:a", mp4Encode.getAudioBitRate().getName())
					.setAudioChannels(mp4Encode.getAudioChannel().getChannel())
					.done();
				
				FFmpegJob.State state = FFmpegOp.run(builder, childMonitor, durationSec);
				// One failed file ends the whole batch with false. Files encoded earlier stay in
				// encodedFileList, and their sources may already be in the trash.
				if (state != FFmpegJob.State.FINISHED) {
					logger.error("인코딩이 정상적으로 수행되지 않았습니다.");
					
					return false;
				}
				
				encodedFileList.add(outputFilePath);
				
				if (srcDelete) {
					FileUtil.trash(inputFile);
				}
			}
		}
		
		return true;
	}
	
	@Override
	public int getTotalTaskCount() {
		return targetFileList.size();
	}

	public List<String> getEncodedFileList() {
		return encodedFileList;
	}
}
