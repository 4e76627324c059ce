package com.brametix;

import com.brametix.dbs.AMDB;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Test fixture: a temporary data folder and home, videos that ffmpeg makes, their media rows, and
 * the UI loop with a closer that records and closes every message dialog.
 */
public class TestMedia {

	/**
	 * One temporary folder per test run, holding the generated videos, the program's data folder
	 * and the fake home.
	 */
	public static final File DIR;
	// Set in the static block rather than as a constant, so that reading it sets the fixture up.
	public static final String MEDIA_ID;
	public static final List<String> messages = new ArrayList<>();

	static {
		try {
			DIR = Files.createTempDirectory("brametix-test").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Both properties are set before any media row or timeline is written below. The tests
		// look for the trash under DIR because user.home points here.
		System.setProperty("brametix.home", new File(DIR, "data").getPath());
		System.setProperty("user.home", DIR.getPath());
		MEDIA_ID = "sample-media";
		// 25 seconds, to match the VIDEO_LENGTH of 25 that media() stores.
		File sample = video("sample.mp4", 25);
		// The size, frame rate and codec match what video() made. The fixed audio fields in
		// media() match it too.
		media(MEDIA_ID, sample, 640, 360, 30, "h264");
		// Cuttable spans 3–8 s and 12–20 s, 13 s in all. The 24 s timeline has an end of 0,
		// meaning no end, and the cut skips it with a warning.
		timeline(MEDIA_ID, 3000, 8000, true);
		timeline(MEDIA_ID, 12000, 20000, true);
		timeline(MEDIA_ID, 24000, 0, true);

		Display display = Display.getDefault();
		// Runs only while the UI loop runs, either in spin() or in a dialog's own loop.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					// A JFace window keeps itself as its shell's data, which is how a message
					// dialog's shell is told apart.
					if (shell.getData() instanceof MessageDialog) {
						// The shell text is the dialog title, which is what the tests assert on.
						messages.add(shell.getText());
						shell.close();
					}
				}
				// timerExec fires once, so the closer schedules itself again.
				display.timerExec(100, this);
			}
		});
	}

	/** A 640x360, 30 fps H.264 video with AAC stereo, seconds long; .ts names give MPEG-TS. */
	public static File video(String name, int seconds) {
		File file = new File(DIR, name);
		try {
			Process process = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc2=size=640x360:rate=30", "-f", "lavfi",
					"-i", "sine=sample_rate=48000", "-t", String.valueOf(seconds), "-ac", "2", "-c:v", "libx264", "-preset", "ultrafast", "-g", "30",
					"-pix_fmt", "yuv420p", "-c:a", "aac", file.getPath()).inheritIO().start();
			// A non-zero exit means no usable video, so the fixture fails at once.
			if (process.waitFor() != 0) throw new IllegalStateException("ffmpeg failed: " + name);
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	public static void media(String uuid, File file, int width, int height, int fps, String vCodec) {
		// The audio fields and length are fixed, so a row can be made for a file that does not
		// exist.
		String sql = "INSERT INTO MOVIE_FILE (UUID, FILE_PATH, WIDTH, HEIGHT, FRAME_RATE, VIDEO_CODEC, AUDIO_CODEC, SAMPLE_RATE, CHANNELS, VIDEO_LENGTH) VALUES (?, ?, ?, ?, ?, ?, 'aac', 48000, 2, 25)";
		try (PreparedStatement ps = AMDB.getConnection().prepareStatement(sql)) {
			ps.setString(1, uuid);
			ps.setString(2, file.getPath());
			ps.setInt(3, width);
			ps.setInt(4, height);
			ps.setInt(5, fps);
			ps.setString(6, vCodec);
			ps.executeUpdate();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A timeline of the media; stored, the way the program keeps them, when store is true. */
	public static TimelineEntity timeline(String mediaId, long startMs, long endMs, boolean store) {
		TimelineEntity entity = new TimelineEntity();
		// Two timelines of one media with the same start share a doc id.
		entity.setDocId(mediaId + "-" + startMs);
		entity.setMediaId(mediaId);
		entity.setTimeMs(startMs);
		entity.setTimeMsEnd(endMs);
		if (store) TimelineIndexer.getInstance().updateIndex(entity);
		return entity;
	}

	/** Runs the UI loop until done is true, for at most 60 s. */
	public static void spin(BooleanSupplier done) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 60000;
		// Returns at the deadline without failing, so callers check the condition again with an
		// assertion.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// The 100 ms closer timer wakes the sleep even when no other event comes.
			if (!display.readAndDispatch()) display.sleep();
		}
	}
}
