package com.brametix.javacv.ffmpeg;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.bramp.ffmpeg.FFmpegExecutor;
import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;
import net.bramp.ffmpeg.progress.Progress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FFmpegOp {

	private static final Logger logger = LoggerFactory.getLogger(FFmpegOp.class);

	/**
	 * Runs the job, reporting the share of durationSec done as percent to the monitor, and returns
	 * its final state; a failed run gives FAILED. A duration below zero reports nothing.
	 */
	public static FFmpegJob.State run(FFmpegBuilder builder, IProgressMonitor monitor, double durationSec) throws IOException {
		FFmpegExecutor executor = new FFmpegExecutor(FFMpegInstance.getFFMpeg(), FFMpegInstance.getFFprobe());
		FFmpegJob job = executor.createJob(builder, new SWTProgressListener(monitor) {

			int gap = 0;
			// Seconds to ns: 90.5 s gives 90500000000. A negative duration keeps every percentage
			// at or below 0, so nothing is reported.
			final double duration_ns = durationSec * TimeUnit.SECONDS.toNanos(1);

			@Override
			public void progress(Progress progress, IProgressMonitor monitor) {
				// worked()는 누적이므로 지난 호출 이후 늘어난 만큼만 보고한다
				int percentage = (int) (progress.out_time_ns / duration_ns * 100);
				if (percentage > gap) {
					monitor.worked(percentage - gap);
				}
				// e.g. reports of 10% then 25% call worked(10) and then worked(15).
				gap = percentage;
			}
		});

		try {
			// A runtime failure is logged, not thrown; the job state then tells the caller.
			job.run();
		} catch (RuntimeException e) {
			logger.error("ffmpeg 실행 오류 : " + builder.build() + " - " + e.getMessage());
		}
		// Called on success and failure alike, so the monitor always ends.
		monitor.done();
		return job.getState();
	}

	/**
	 * The file's duration in seconds, from ffprobe.
	 */
	public static double getDuration(String path) throws IOException {
		// The container's duration as ffprobe reports it.
		return FFMpegInstance.getFFprobe().probe(path).getFormat().duration;
	}

	/**
	 * Writes the list that ffmpeg's concat demuxer reads: one "file '...'" line a path, a single
	 * quote written as '\''.
	 */
	public static File createMergeInputTextFile(List<String> filePathList) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String filePath : filePathList) {
			// e.g. /a/it's.mp4 becomes file '/a/it'\''s.mp4'.
			lines.add("file '" + filePath.replace("'", "'\\''") + "'");
		}

		File file = File.createTempFile("merge_", ".txt");
		// Kept until the JVM exits so the merge can still read it.
		file.deleteOnExit();
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		return file;
	}
}
