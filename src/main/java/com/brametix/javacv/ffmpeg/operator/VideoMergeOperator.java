package com.brametix.javacv.ffmpeg.operator;

import com.brametix.javacv.ffmpeg.FFmpegOp;

import java.io.IOException;

import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;

import org.eclipse.core.runtime.IProgressMonitor;

public class VideoMergeOperator {

	/**
	 * Joins the files named in the concat list into outputPath by stream copy.
	 */
	public FFmpegJob.State videoMerge(String listFilePath, String outputPath, IProgressMonitor monitor) throws IOException {
		FFmpegBuilder builder = new FFmpegBuilder()
				.overrideOutputFiles(true)
				.addExtraArgs("-safe", "0")
				.addExtraArgs("-f", "concat")
				.addInput(listFilePath)
				.addOutput(outputPath)
				.addExtraArgs("-c", "copy")
				.done();

		// 목록 파일만으로는 전체 길이를 알 수 없으므로 진행률은 보고하지 않는다
		return FFmpegOp.run(builder, monitor, -1);
	}
}
