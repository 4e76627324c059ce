/*
 * Builds the MP4 settings panel and turns its current widget state into an Mp4EncodeEntity.
 * createContents first scans the viewer's media map to collect each source's screen size and the
 * highest frame rate. It then builds a collapsible video group and an audio group made of
 * read-only combos and a CRF spinner, each with a default. getEncodeEntity later reads the first
 * selected element of each combo, the spinner value and the stored frame rate. It dereferences
 * widget fields that only createContents assigns, so it must be called after createContents.
 */
package com.brametix.encode.comp;

import com.brametix.encode.dialog.IVideoCutMerge;
import com.brametix.entity.VideoInfoEntity;
import com.brametix.javacv.encode.entity.AEncodeEntity;
import com.brametix.javacv.encode.entity.Mp4EncodeEntity;
import com.brametix.javacv.encode.type.AudioBitRateType;
import com.brametix.javacv.encode.type.AudioChannelType;
import com.brametix.javacv.encode.type.AudioCodecType;
import com.brametix.javacv.encode.type.EncodeType;
import com.brametix.javacv.encode.type.PresetType;
import com.brametix.javacv.encode.type.VideoCodecType;
import com.brametix.ui.AMColor;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.TwisteToggleRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class Mp4EncodeComp extends AbstractEncodeComp<Mp4EncodeEntity>  {

	/**
	 * These widget fields stay null until createContents builds them, and getEncodeEntity reads
	 * all seven.
	 */
	ComboViewer vCodecTypeCombo;
	ComboViewer screenTypeCombo;
	Spinner crfSpinner;
	ComboViewer presetCombo;

	ComboViewer aCodecTypeCombo;
	ComboViewer bitRateCombo;
	ComboViewer channelCombo;

	/**
	 * Holds one entry per distinct source size with a current-file suffix, followed by four fixed
	 * presets. The selected string goes into the entity as is, suffix included.
	 */
	List<String> screenList = new ArrayList<>();
	/**
	 * Highest frame rate among the source files, or 0 when the media map is empty. It cannot be
	 * edited in the UI and is copied into every entity.
	 */
	int frameRate = 0;

	/**
	 * Only stores the viewer and sets up the composite; all widgets come from createContents.
	 */
	public Mp4EncodeComp(IVideoCutMerge encodeViewer, Composite parent, int style) {
		super(encodeViewer, parent, style);

	}

	@Override
	public EncodeType getEncodeType() {
		return EncodeType.MP4;
	}

	@Override
	public AEncodeEntity getEncodeEntity() {
		// A combo with no selection yields null here, and that null is written into the entity
		// unchanged.
		Mp4EncodeEntity entity = new Mp4EncodeEntity();
		IStructuredSelection selection = (IStructuredSelection) vCodecTypeCombo.getSelection();

		// The casts hold because each viewer's input is an array or list of exactly that element
		// type.
		VideoCodecType vCodecType = (VideoCodecType) selection.getFirstElement();
		selection = (IStructuredSelection) screenTypeCombo.getSelection();
		String screenSize = (String) selection.getFirstElement();
		int crf = crfSpinner.getSelection();
		selection = (IStructuredSelection) presetCombo.getSelection();
		PresetType presetType = (PresetType) selection.getFirstElement();

		selection = (IStructuredSelection) aCodecTypeCombo.getSelection();
		AudioCodecType aCodecType = (AudioCodecType) selection.getFirstElement();

		selection = (IStructuredSelection) bitRateCombo.getSelection();
		AudioBitRateType aBitRateType = (AudioBitRateType) selection.getFirstElement();

		selection = (IStructuredSelection) channelCombo.getSelection();
		AudioChannelType aChType = (AudioChannelType) selection.getFirstElement();

		entity.setVideoCodec(vCodecType);
		entity.setScreenSize(screenSize);
		entity.setCrf(crf);
		entity.setPreset(presetType);
		// Frame rate is not read from a widget; it is the maximum computed when createContents
		// scanned the files.
		entity.setFrameRate(frameRate);

		entity.setAudioCodec(aCodecType);
		entity.setAudioBitRate(aBitRateType);
		entity.setAudioChannel(aChType);

		return entity;
	}

	@Override
	public void createContents() {
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.setLayout(new GridLayout(1, false));
		// Must run before createVideoArea, because screenList is handed to the combo there.
		Map<String, VideoInfoEntity> fileMap = encodeViewer.getMediaIdMap();
		// Example: files at 1920x1080 with 30 fps, 1920x1080 with 24 fps and 1280x720 with 60 fps
		// give two suffixed entries, because the repeated size is skipped, and frameRate 60. The
		// order of the entries follows the map's iteration order.
		for (VideoInfoEntity entity : fileMap.values()) {

			String screenSize = entity.getScreenSize() + " (현재 파일)";
			if (!screenList.contains(screenSize))
				screenList.add(screenSize);

			if (frameRate < entity.getF_r()) {
				frameRate = entity.getF_r();
			}
		}
		// The presets are appended after the file sizes and are not checked against them. A
		// 1920x1080 source therefore also appears as the Full HD preset, under different text.
		screenList.addAll(Lists.newArrayList("1920x1080 (Full HD, 1080p)", "1280x720 (HD, 720p)", "800x600 (SVGA)", "640x480 (VGA)"));

		// 배경 색상을 현재 주 색상과 동일하게 설정
		setBackgroundMode(SWT.INHERIT_DEFAULT);

		// The video group is created first, so it sits above the audio group in this one-column
		// layout.
		createVideoArea();
		createAudioArea();

	}

	private void createVideoArea() {
		// A fixed width hint for every label. Each row is its own two-column composite, and those
		// composites size their columns independently, so this shared hint is what lines the
		// controls up.
		int labelWidth = 140;
		// 비디오 전체 영역
		PGroup videoGrp = new PGroup(this, SWT.SMOOTH);
		AMColor.applyThemeColor(videoGrp);

		// The Nebula PGroup with a twisty toggle renderer gives the group a header that can
		// collapse it.
		videoGrp.setStrategy(new FormGroupStrategy(videoGrp));
		videoGrp.setToggleRenderer(new TwisteToggleRenderer());
		videoGrp.setText("비디오");

		// One column, so each setting row below is a child composite stacked vertically.
		GridLayoutFactory.fillDefaults().numColumns(1).margins(0, 0).applyTo(videoGrp);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(videoGrp);

		// 코덱 영역
		Composite codecComp = new Composite(videoGrp, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(codecComp);
		// Rows grab only horizontal space and align left, so the group, not the rows, takes any
		// extra height.
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(codecComp);

		Label label = new Label(codecComp, SWT.RIGHT);
		label.setText("비디오 코덱 ");
		GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label);

		vCodecTypeCombo = new ComboViewer(codecComp, SWT.READ_ONLY);
		vCodecTypeCombo.setContentProvider(ArrayContentProvider.getInstance());
		vCodecTypeCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof VideoCodecType) {
					return element.toString();
				}
				return super.getText(element);
			}
		});
		vCodecTypeCombo.setInput(VideoCodecType.values());
		// Selects index 0 on the widget itself. The viewer's getSelection reads it back, so the
		// first codec constant is the default.
		vCodecTypeCombo.getCombo().select(0);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(vCodecTypeCombo.getCombo());

		// pack gives the row its preferred size; the group's grid layout still sets its final
		// bounds.
		codecComp.pack();

		// 화면 크기
		Composite screenComp = new Composite(videoGrp, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(screenComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(screenComp);

		Label vLabel = new Label(screenComp, SWT.RIGHT);
		vLabel.setText("화면 크기 ");
		GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(vLabel);

		screenTypeCombo = new ComboViewer(screenComp, SWT.READ_ONLY);
		screenTypeCombo.setContentProvider(ArrayContentProvider.getInstance());
		screenTypeCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof String) {
					return element.toString();
				}
				return super.getText(element);
			}
		});
		screenTypeCombo.setInput(screenList);
		// Index 0 is the first source file's size, or the Full HD preset when the map had no
		// files.
		screenTypeCombo.getCombo().select(0);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(screenTypeCombo.getCombo());

		screenComp.pack();

		// crf
		Composite crfCmp = new Composite(videoGrp, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(crfCmp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(crfCmp);

		Label crfLabel = new Label(crfCmp, SWT.RIGHT);
		crfLabel.setText("CRF ");
		GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(crfLabel);

		// crf 값 조절
		crfSpinner = new Spinner(crfCmp, SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(crfSpinner);
		// The range is set before the value, so 19 falls inside 0 to 51 when it is applied. The
		// entity receives the raw integer.
		crfSpinner.setMinimum(0);
		crfSpinner.setMaximum(51);
		crfSpinner.setSelection(19);
		crfSpinner.setIncrement(1);
		crfCmp.pack();

		// Presets
		Composite presetComp = new Composite(videoGrp, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(presetComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(presetComp);

		Label presetLabel = new Label(presetComp, SWT.RIGHT);
		presetLabel.setText("Preset ");
		GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(presetLabel);

		presetCombo = new ComboViewer(presetComp, SWT.READ_ONLY);
		presetCombo.setContentProvider(ArrayContentProvider.getInstance());
		presetCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof PresetType) {
					return element.toString();
				}
				return super.getText(element);
			}
		});
		presetCombo.setInput(PresetType.values());
		// The default is picked by matching the combo's label text against the constant's name,
		// not by index.
		presetCombo.getCombo().setText(PresetType.veryfast.name());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(presetCombo.getCombo());
		presetComp.pack();

	}

	private void createAudioArea() {
		int labelWidth = 140;
		// Built like the video group, except that all audio rows share one two-column composite,
		// so its labels align within it. The same width hint keeps them in line with the video
		// labels.
		PGroup audioGrp = new PGroup(this, SWT.SMOOTH);

		audioGrp.setStrategy(new FormGroupStrategy(audioGrp));
		audioGrp.setToggleRenderer(new TwisteToggleRenderer());
		audioGrp.setText("오디오");

		GridLayoutFactory.fillDefaults().numColumns(1).margins(0, 0).applyTo(audioGrp);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(audioGrp);
		AMColor.applyThemeColor(audioGrp);

		Composite audioComp = new Composite(audioGrp, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(audioComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(audioComp);

		Label label = new Label(audioComp, SWT.RIGHT);
		label.setText("오디오 코덱 ");
		GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label);

		aCodecTypeCombo = new ComboViewer(audioComp, SWT.READ_ONLY);
		aCodecTypeCombo.setContentProvider(ArrayContentProvider.getInstance());
		aCodecTypeCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof AudioCodecType) {
					return element.toString();
				}
				return super.getText(element);
			}
		});
		aCodecTypeCombo.setInput(AudioCodecType.values());
		// As with the video codec, index 0 on the widget becomes the viewer's default selection.
		aCodecTypeCombo.getCombo().select(0);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(aCodecTypeCombo.getCombo());

		// 압축 모드 고정
		Label modeLbl = new Label(audioComp, SWT.RIGHT);
		modeLbl.setText("압축 모드 ");
		GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(modeLbl);

		// Fixed text only: this row has no widget field, and nothing from it reaches the entity.
		Label modeValueLbl = new Label(audioComp, SWT.LEFT);
		modeValueLbl.setText("자동");
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(modeValueLbl);

		Label bitRateLbl = new Label(audioComp, SWT.RIGHT);
		bitRateLbl.setText("비트레이트 ");
		GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(bitRateLbl);

		// 비트레이트
		bitRateCombo = new ComboViewer(audioComp, SWT.READ_ONLY);
		bitRateCombo.setContentProvider(ArrayContentProvider.getInstance());
		bitRateCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof AudioBitRateType) {
					return element.toString();
				}
				return super.getText(element);
			}
		});
		bitRateCombo.setInput(AudioBitRateType.values());
		// The default is chosen by label text. The label provider shows toString(), which is the
		// same form used here.
		bitRateCombo.getCombo().setText(AudioBitRateType.B192.toString());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(bitRateCombo.getCombo());

		// 채널
		Label chLbl = new Label(audioComp, SWT.RIGHT);
		chLbl.setText("채널 ");
		GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(chLbl);

		channelCombo = new ComboViewer(audioComp, SWT.READ_ONLY);
		channelCombo.setContentProvider(ArrayContentProvider.getInstance());
		channelCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof AudioChannelType) {
					return element.toString();
				}
				return super.getText(element);
			}
		});
		// Choices come from getMp3Type() rather than values(). The Stereo default is applied only
		// if that list holds an item whose label matches.
		channelCombo.setInput(AudioChannelType.getMp3Type());
		channelCombo.getCombo().setText(AudioChannelType.Stereo.toString());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(channelCombo.getCombo());

		// Sizes the shared audio composite to fit all four rows before the group lays it out.
		audioComp.pack();

	}

}
