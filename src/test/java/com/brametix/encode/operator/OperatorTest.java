/*
 * Tests the cut, encode, merge and TS-to-MP4 operators directly, without the dialog, on videos
 * that TestMedia makes with ffmpeg in its temporary folder. Results are checked against the files
 * the operators write, through their durations or their probed size, and against the operators'
 * result lists and logs. Because TestMedia points user.home at its folder, files moved to the
 * desktop trash are looked for under .local/share/Trash there. The timelines used here are not
 * stored; those of the fixture's sample exist already.
 */
package com.brametix.encode.operator;

import static com.brametix.TestMedia.MEDIA_ID;
import static com.brametix.TestMedia.timeline;
import static com.brametix.TestMedia.video;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestMedia;
import com.brametix.javacv.encode.entity.Mp4EncodeEntity;
import com.brametix.javacv.encode.type.AudioBitRateType;
import com.brametix.javacv.encode.type.AudioChannelType;
import com.brametix.javacv.encode.type.AudioCodecType;
import com.brametix.javacv.encode.type.PresetType;
import com.brametix.javacv.encode.type.VideoCodecType;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.brametix.javacv.ffmpeg.FFmpegOp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bramp.ffmpeg.job.FFmpegJob;
import net.bramp.ffmpeg.probe.FFmpegStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OperatorTest {

	@TempDir
	File out;

	@Test
	void videoCutCutsEachMarkedSpan() throws Exception {
		// The three spans of the sample, plus a timeline of a media id that has no row.
		List<TimelineEntity> list = List.of(timeline(MEDIA_ID, 3000, 8000, false), timeline(MEDIA_ID, 12000, 20000, false),
				timeline(MEDIA_ID, 24000, 0, false), timeline("unknown-media", 1000, 2000, false));
		// The folder is not made here; the files found in it show that the cut creates it.
		File folder = new File(out, "it's");
		VideoCut cut = new VideoCut(list, folder.getPath());

		assertTrue(cut.execute(new NullProgressMonitor()));
		List<String> result = cut.getResultOutputFileList();
		// Each name is the source's name, a tilde and the start time: 3000 ms gives 00_00_03. Only
		// the two spans with an end give a file.
		assertEquals(List.of(new File(folder, "sample~00_00_03.mp4").getPath(), new File(folder, "sample~00_00_12.mp4").getPath()), result);
		// 3000–8000 lasts 5 s and 12000–20000 lasts 8 s, within half a second.
		assertEquals(5, FFmpegOp.getDuration(result.get(0)), 0.5);
		assertEquals(8, FFmpegOp.getDuration(result.get(1)), 0.5);
		// The run still returns true, with a warning logged and an error naming the unknown media.
		assertTrue(cut.getLogList().stream().anyMatch(log -> log.startsWith("Warn")));
		assertTrue(cut.getLogList().stream().anyMatch(log -> log.startsWith("Error") && log.contains("unknown-media")));
	}

	@Test
	void videoEncodeResizesAndTrashesTheSource() throws Exception {
		File source = video("enc.mp4", 2);
		Mp4EncodeEntity entity = new Mp4EncodeEntity();
		entity.setVideoCodec(VideoCodecType.H264);
		// Read as a 320x180 output, as the probe below shows.
		entity.setScreenSize("320x180 (현재 파일)");
		entity.setCrf(30);
		entity.setPreset(PresetType.ultrafast);
		entity.setFrameRate(30);
		entity.setAudioCodec(AudioCodecType.AAC);
		entity.setAudioBitRate(AudioBitRateType.B128);
		entity.setAudioChannel(AudioChannelType.Stereo);

		// The last argument set to true sends the source to the trash once it is encoded.
		VideoEncode encode = new VideoEncode(entity, new ArrayList<>(List.of(source.getPath())), out.getPath(), true);
		assertTrue(encode.execute(new NullProgressMonitor()));

		// The output takes the source's name plus _E.
		File encoded = new File(out, "enc_E.mp4");
		assertEquals(List.of(encoded.getPath()), encode.getEncodedFileList());
		// Stream 0 is taken to be the video stream.
		FFmpegStream stream = FFMpegInstance.getFFprobe().probe(encoded.getPath()).getStreams().get(0);
		assertEquals(320, stream.width);
		assertEquals(180, stream.height);
		assertFalse(source.exists());
		// Moved to the trash under the fixture's home, with the matching .trashinfo entry.
		assertTrue(new File(TestMedia.DIR, ".local/share/Trash/files/enc.mp4").exists());
		assertTrue(new File(TestMedia.DIR, ".local/share/Trash/info/enc.mp4.trashinfo").exists());
	}

	@Test
	void videoMergeJoinsTwoOrMoreExistingFiles() throws Exception {
		String a = video("a.mp4", 2).getPath();
		// The quote in the name checks that such a path can be joined.
		String b = video("b'.mp4", 3).getPath();

		// b (3 s) before a (2 s) gives 5 s; a null progress monitor is accepted.
		assertTrue(new VideoMerge(new ArrayList<>(List.of(b, a)), out.getPath(), "joined").execute(null));
		assertEquals(5, FFmpegOp.getDuration(new File(out, "joined.mp4").getPath()), 0.3);

		// One file, or a file that does not exist, makes the merge fail without writing its
		// output.
		assertFalse(new VideoMerge(new ArrayList<>(List.of(a)), out.getPath(), "single").execute(null));
		assertFalse(new VideoMerge(new ArrayList<>(List.of(a, a + ".missing")), out.getPath(), "missing").execute(null));
		assertFalse(new File(out, "single.mp4").exists() || new File(out, "missing.mp4").exists());
	}

	@Test
	void tsToMp4ConvertsTsFilesOnly() throws Exception {
		File ts = video("c.ts", 2);
		// Writes c.mp4 beside the .ts source.
		assertEquals(FFmpegJob.State.FINISHED, VideoTsToMp4.convertTsToMp4(ts, -1, null));
		File mp4 = new File(ts.getParent(), "c.mp4");
		assertEquals(2, FFmpegOp.getDuration(mp4.getPath()), 0.3);

		// An MP4 input is refused, both here and by tsToMP4, which gives back the reason as text.
		assertEquals(FFmpegJob.State.FAILED, VideoTsToMp4.convertTsToMp4(mp4, -1, null));
		assertEquals("mp4 파일을 mp4로 변환 할수 없습니다.", VideoTsToMp4.tsToMP4(mp4.getPath(), null));

		File ts2 = video("d.ts", 2);
		// With true, the .ts source is moved to the trash after the conversion.
		VideoTsToMp4.converToMp4(List.of(ts2), true);
		assertTrue(new File(ts2.getParent(), "d.mp4").exists());
		assertFalse(ts2.exists());
		assertTrue(new File(TestMedia.DIR, ".local/share/Trash/files/d.ts").exists());
	}
}
