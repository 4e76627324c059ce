/*
 * Tests of VideoCutMergeDialog on the fixture media from TestMedia, whose static block stores
 * three timelines of sample.mp4 (3000–8000, 12000–20000 and 24000 with end 0). Each test opens the
 * dialog without blocking and drives its package-visible widgets by sending SWT events to them
 * directly. Each test then checks the dialog's fields and the dialog titles that TestMedia's
 * closer records in messages. The messages list is shared by all tests, so it is cleared before
 * each one, and any dialog a test opened is closed after it.
 */
package com.brametix.encode.dialog;

import static com.brametix.TestMedia.MEDIA_ID;
import static com.brametix.TestMedia.messages;
import static com.brametix.TestMedia.spin;
import static com.brametix.TestMedia.timeline;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestMedia;
import com.brametix.conf.ConfigManager;
import com.brametix.encode.comp.NoneEncodeComp;
import com.brametix.encode.helper.EncodeHelper;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.encode.entity.Mp4EncodeEntity;
import com.brametix.javacv.encode.entity.NoneEncodeEntity;
import com.brametix.javacv.encode.type.AudioChannelType;
import com.brametix.javacv.encode.type.PresetType;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.ffmpeg.FFmpegOp;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VideoCutMergeDialogTest {

	@TempDir
	File out;

	VideoCutMergeDialog dialog;

	@BeforeEach
	void clearMessages() {
		// messages is static and filled by a timer for the whole run, so without this a test would
		// also see titles from earlier tests.
		messages.clear();
	}

	@AfterEach
	void closeDialog() {
		// JUnit makes a new instance for each test, so dialog is null in tests that never call
		// open.
		if (dialog != null) dialog.close();
	}

	/** Opens the dialog without blocking on the given timelines, and waits for its gallery. */
	VideoCutMergeDialog open(List<TimelineEntity> list) {
		dialog = new VideoCutMergeDialog(new Shell(), list);
		// Without this, open would run its own event loop and not return until the dialog closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Runs the UI loop until the gallery holds a group, or for at most 60 s; if it never
		// fills, the test goes on and fails at its first assertion on the gallery.
		spin(() -> gallery().getItems().length > 0);
		return dialog;
	}

	Gallery gallery() {
		// Reads package-visible fields, which is why this test lives in the dialog's package.
		return dialog.galleryComp.gallery;
	}

	@Test
	void opensOnTheDatabaseTimelines() {
		open(TimelineIndexer.getInstance().getUserTimelineList(MEDIA_ID));

		// One group for each of the three stored timelines; the third, whose end is 0, is shown
		// collapsed.
		assertEquals(3, gallery().getItems().length);
		assertFalse(gallery().getItems()[2].isExpanded());
		for (TimelineEntity stored : TimelineIndexer.getInstance().getUserTimelineList(MEDIA_ID)) {
			// After the dialog has opened, the timelines read again have an end image exactly when
			// their end is above zero: the first two have one, the 24000 one has none.
			assertEquals(stored.getTimeMsEnd() > 0, stored.getImageDataEnd() != null);
		}
		for (TimelineEntity entity : dialog.getTimelineList()) {
			// The path comes from the MOVIE_FILE row that TestMedia.media wrote for the sample.
			assertEquals(new File(TestMedia.DIR, "sample.mp4").getPath(), entity.getFilePath());
		}
		assertInstanceOf(NoneEncodeComp.class, dialog.selectedEncodeComp);
	}

	@Test
	void mp4PanelStartsOnTheFilesSettings() {
		open(TimelineIndexer.getInstance().getUserTimelineList(MEDIA_ID));
		// Takes the first Combo in a depth-first walk of the shell as the format choice.
		Combo combo = (Combo) find(dialog.getShell(), control -> control instanceof Combo);
		combo.select(List.of(combo.getItems()).indexOf("MP4"));
		// Combo.select fires no event in SWT, so the Selection the dialog listens for is sent by
		// hand.
		combo.notifyListeners(SWT.Selection, new Event());

		Mp4EncodeEntity entity = (Mp4EncodeEntity) dialog.selectedEncodeComp.getEncodeEntity();
		// 640, 360 and 30 are the values stored for the sample's row; the preset and audio values
		// are the panel's own defaults.
		assertEquals(640, entity.getWidth());
		assertEquals(360, entity.getHeight());
		assertEquals(30, entity.getFrameRate());
		assertEquals(PresetType.veryfast, entity.getPreset());
		assertEquals("192k", entity.getAudioBitRate().getName());
		assertEquals(AudioChannelType.Stereo, entity.getAudioChannel());
	}

	@Test
	void mergeSwitchNamesTheFileAndNeedsAFolderForTwoMedia() {
		open(TimelineIndexer.getInstance().getUserTimelineList(MEDIA_ID));
		dialog.mergeBtn.setSelection(true);
		dialog.mergeBtn.notifyListeners(SWT.Selection, new Event());
		// The name is the source's file name without its extension plus _merge: sample.mp4 gives
		// sample_merge.
		assertEquals("sample_merge", dialog.fileNameTxt.getText());
		assertEquals("잘라낸후 합치기", okButton().getText().trim());
		// Closed here so that the second open can make a fresh dialog; only that one is left for
		// closeDialog.
		dialog.close();

		// Only a row is inserted; no video is made for other.mp4, and the test needs none.
		TestMedia.media("other-media", new File(TestMedia.DIR, "other.mp4"), 1280, 720, 30, "h264");
		List<TimelineEntity> list = TimelineIndexer.getInstance().getUserTimelineList(MEDIA_ID);
		// Not stored, so only this list holds it, at index 3 after the three database timelines.
		list.add(timeline("other-media", 1000, 0, false));
		open(list);
		dialog.saveSameFolderBtn.setSelection(true);
		dialog.mergeBtn.setSelection(true);
		dialog.mergeBtn.notifyListeners(SWT.Selection, new Event());
		// With two media, turning merge on clears the save-in-same-folder switch and shows a
		// dialog asking for an output folder.
		assertFalse(dialog.saveSameFolderBtn.getSelection());
		assertTrue(messages.contains("출력 폴더 지정 필요"));

		// with the other media's timeline removed, one source is left
		dialog.removeTimeline(list.get(3));
		// Only the sample's timelines are left, so the sources match.
		assertTrue(dialog.canStreamCopy());
		dialog.saveSameFolderBtn.setSelection(true);
		// Merge is still on from before; the event alone repeats the check, which now keeps the
		// switch on.
		dialog.mergeBtn.notifyListeners(SWT.Selection, new Event());
		assertTrue(dialog.saveSameFolderBtn.getSelection());
	}

	@Test
	void removeTakesEverySelectedTimeline() {
		open(TimelineIndexer.getInstance().getUserTimelineList(MEDIA_ID));
		// ctrl-clicks down the first column select the start thumbnail of each cuttable timeline
		for (int y = 0; y < gallery().getSize().y; y += 10) {
			Event click = new Event();
			click.x = 100;
			click.y = y;
			click.button = 1;
			click.stateMask = SWT.MOD1;
			gallery().notifyListeners(SWT.MouseDown, click);
		}
		assertEquals(2, gallery().getSelection().length);

		// The first entry of the gallery's menu removes the selected timelines.
		gallery().getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
		spin(() -> gallery().getItems().length == 1);
		assertEquals(1, gallery().getItems().length);
		assertEquals(1, dialog.getTimelineList().size());
		// The timeline left is the one starting at 24000, whose end is 0.
		assertEquals(0, dialog.getTimelineList().get(0).getTimeMsEnd());

		dialog.removeTimeline(dialog.getTimelineList().get(0));
		dialog.mergeBtn.setSelection(true);
		dialog.mergeBtn.notifyListeners(SWT.Selection, new Event());
		// With no timeline left, turning merge on still leaves the file name editable.
		assertTrue(dialog.fileNameTxt.isEnabled());
	}

	@Test
	void okStopsAtTheLicenceCheck() {
		open(TimelineIndexer.getInstance().getUserTimelineList(MEDIA_ID));
		// Gives the dialog an output folder, so that pressing OK gets as far as the licence check.
		dialog.folderTxt.setText(out.getPath());
		okButton().notifyListeners(SWT.Selection, new Event());
		spin(() -> !messages.isEmpty());

		// AuthService, as set up for these tests, always returns a refusal, so the only dialog
		// shown is the licence one, nothing is written and the dialog stays open.
		assertEquals(List.of("라이선스 체크"), messages);
		assertEquals(0, out.list().length);
		assertNotNull(dialog.getShell());
	}

	@Test
	void chosenFolderIsKeptForTheNextStart() throws Exception {
		ConfigManager.instance().appConfig().recentFolderPath = out.getPath();
		ConfigManager.instance().saveBrametixConfig();

		// A new ConfigManager made through its declared no-argument constructor, rather than
		// instance(), reads the saved settings as a fresh start would.
		Constructor<ConfigManager> nextStart = ConfigManager.class.getDeclaredConstructor();
		nextStart.setAccessible(true);
		assertEquals(out.getPath(), nextStart.newInstance().appConfig().recentFolderPath);
		open(TimelineIndexer.getInstance().getUserTimelineList(MEDIA_ID));
		assertEquals(out.getPath(), dialog.folderTxt.getText());
	}

	@Test
	void videoCutMergesThePiecesIntoOneFile() throws Exception {
		List<TimelineEntity> list = TimelineIndexer.getInstance().getUserTimelineList(MEDIA_ID);
		NoneEncodeEntity entity = new NoneEncodeEntity();
		// The folder's name holds a single quote, so the cut has to handle such a path.
		File folder = new File(out, "it's");
		folder.mkdir();
		entity.setSaveFolderPath(folder.getPath());
		entity.setMergeFileName("merged");

		assertTrue(VideoCutMergeOperator.videoCut(entity, EncodeHelper.generateMediaInfoMap(list), list));
		assertEquals(List.of("merged.mp4"), List.of(folder.list()));
		// 5 s from the 3000–8000 piece plus 8 s from the 12000–20000 piece give 13 s; the timeline
		// with end 0 adds nothing. The pieces themselves are not left in the folder.
		assertEquals(13, FFmpegOp.getDuration(new File(folder, "merged.mp4").getPath()), 0.5);
		// The success message comes by way of the UI loop, so it is waited for.
		spin(() -> messages.contains("자르기 성공"));
		assertTrue(messages.contains("자르기 성공"));

		// a source that has gone from its folder fails its cut
		messages.clear();
		TestMedia.media("gone-media", new File(TestMedia.DIR, "gone.mp4"), 640, 360, 30, "h264");
		List<TimelineEntity> gone = List.of(timeline("gone-media", 1000, 2000, false));
		// The row points to a file that does not exist; the return value is not checked, only the
		// error message.
		VideoCutMergeOperator.videoCut(new NoneEncodeEntity(), EncodeHelper.generateMediaInfoMap(gone), gone);
		spin(() -> messages.contains("오류 발생"));
		assertEquals(List.of("오류 발생"), messages);

		TestMedia.media("hevc-media", new File(TestMedia.DIR, "hevc.mp4"), 640, 360, 30, "hevc");
		List<TimelineEntity> mixed = new ArrayList<>(list);
		mixed.add(timeline("hevc-media", 1000, 2000, false));
		// A HEVC source beside H.264 ones means the pieces cannot be joined in their original
		// quality.
		assertFalse(VideoCutMergeOperator.canJoinOrgQuality(EncodeHelper.generateMediaInfoMap(mixed), mixed));
	}

	@Test
	void streamCopyAllowsCloseFrameRatesButNotAnotherSize() {
		TestMedia.media("fps32-media", new File(TestMedia.DIR, "fps32.mp4"), 640, 360, 32, "h264");
		TestMedia.media("large-media", new File(TestMedia.DIR, "large.mp4"), 1920, 1080, 30, "h264");

		// 30 and 32 fps are close enough for stream copy, but 1920x1080 beside 640x360 is not.
		// These dialogs are made but never opened.
		assertTrue(new VideoCutMergeDialog(new Shell(), new ArrayList<>(List.of(timeline(MEDIA_ID, 1000, 0, false), timeline("fps32-media", 1000, 0, false)))).canStreamCopy());
		assertFalse(new VideoCutMergeDialog(new Shell(), new ArrayList<>(List.of(timeline(MEDIA_ID, 1000, 0, false), timeline("large-media", 1000, 0, false)))).canStreamCopy());
	}

	Button okButton() {
		// JFace stores each button's id as an Integer in its data, which is how the OK button is
		// found.
		return (Button) find(dialog.getShell(), control -> Integer.valueOf(IDialogConstants.OK_ID).equals(control.getData()));
	}

	/**
	 * Depth-first, parent before children; gives the first match, or null when nothing matches.
	 */
	static Control find(Control control, Predicate<Control> match) {
		if (match.test(control)) return control;
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Control found = find(child, match);
				if (found != null) return found;
			}
		}
		return null;
	}
}
