/*
 * Lets the user cut the segments in a timeline list out of their source videos, optionally
 * re-encode the cuts, and optionally merge them into one file. The constructor stores the list and
 * builds the media map keyed by media id. createDialogArea then builds the header (output folder
 * and merge switches), which btnUpdate keeps consistent, and the body (gallery on the left,
 * encoding panel on the right). okPressed checks the inputs in order and then runs cut, encode and
 * merge as weighted steps of one progress monitor. The gallery and encode panels get this dialog
 * as IVideoCutMerge, so they share its timeline list and media map.
 */
package com.brametix.encode.dialog;

import com.brametix.conf.ConfigManager;
import com.brametix.encode.comp.IEncodeComp;
import com.brametix.encode.comp.Mp4EncodeComp;
import com.brametix.encode.comp.NoneEncodeComp;
import com.brametix.encode.helper.EncodeHelper;
import com.brametix.encode.operator.VideoCut;
import com.brametix.encode.operator.VideoEncode;
import com.brametix.encode.operator.VideoMerge;
import com.brametix.entity.VideoInfoEntity;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.encode.entity.AEncodeEntity;
import com.brametix.javacv.encode.type.EncodeType;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;
import com.brametix.util.thread.ThreadUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Implements IVideoCutMerge so the child components built with this dialog as their owner can read
 * the timeline list and media map, and shrink both through removeTimeline.
 */
public class VideoCutMergeDialog extends Dialog implements IVideoCutMerge {

	Composite galleryBodyComp;
	/**
	 * Null until createEncodeComp builds the first panel, and replaced by generateEncodeBodyComp
	 * on each encode-type change; okPressed takes the encode entity from whichever panel is
	 * current.
	 */
	IEncodeComp selectedEncodeComp;
	/**
	 * Holds exactly one encode panel at a time, because its children are disposed before each new
	 * panel is created.
	 */
	Composite encodeBodyComp;

	/**
	 * When selected, okPressed passes an empty output path to the cut step and btnUpdate hides the
	 * three folder controls.
	 */
	SwitchButton saveSameFolderBtn;

	Button folderBtn;
	Text folderTxt;
	Button folderOpenBtn;

	SwitchButton mergeBtn;
	Text fileNameTxt;
	CLabel fileNameLbl;

	SwitchButton afterDelBtn;//합치고나서 원본컷 삭제
	VideoGalleryComp galleryComp;

	/**
	 * The constructor replaces this empty list with the caller's own list object, so removals made
	 * through removeTimeline also show in the caller's list.
	 */
	List<TimelineEntity> timelineList = new ArrayList<>();


	/**
	 * Keyed by media id; the number of entries decides whether canStreamCopy can return early and
	 * whether merging forces an explicit output folder.
	 */
	Map<String, VideoInfoEntity> mediaIdMap = new ConcurrentHashMap<>();

	/**
	 * Set only in okPressed and read by the background job; an empty value means each cut is saved
	 * next to its original file.
	 */
	String outputDirPath = "";

	public VideoCutMergeDialog(Shell parentShell, List<TimelineEntity> _timelineList) {
		super(parentShell);
		// A primary-modal dialog with a title and close box, so the parent shell is blocked while
		// it is open.
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.PRIMARY_MODAL);

		this.timelineList = _timelineList;

		// The media map is built once from the initial list; removeTimeline drops a media once its
		// last timeline goes.
		mediaIdMap = EncodeHelper.generateMediaInfoMap(this.timelineList);

	}

	@Override
	public List<TimelineEntity> getTimelineList(){
		return timelineList;
	}

	@Override
	public void removeTimeline(TimelineEntity entity) {
		// List.remove drops only the first entry equal to the argument.
		timelineList.remove(entity);
		// The media entry goes only when no remaining timeline shares its id: with two timelines
		// from media A, removing one keeps A in the map and removing the second drops it.
		if(timelineList.stream().noneMatch(t -> Objects.equals(t.getMediaId(), entity.getMediaId())))
			mediaIdMap.remove(entity.getMediaId());
	}

	/**
	 * Configure the shell.
	 *
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("영상 작업");
	}

	/**
	 * Create contents of the dialog.
	 *
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		// Preferred size of 1100 by 800 pixels, which sets the dialog's initial size.
		GridDataFactory.fillDefaults().hint(1100, 800).grab(true, true).applyTo(container);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(container);

		createHeaderComp(container);
		createBodyComp(container);

		// The gallery is filled only after createBodyComp has created galleryComp; calling this
		// earlier would fail.
		galleryComp.galleryLoading(timelineList);

		return container;
	}

	private void createHeaderComp(Composite parentComp) {

		Composite hComp = new Composite(parentComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 5).numColumns(1).applyTo(hComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(hComp);

		Group saveGroup = new Group(hComp, SWT.NONE);
		saveGroup.setText("저장 위치");
		saveGroup.setForeground(AMColor.COLOR_BLUE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).applyTo(saveGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(saveGroup);

		saveSameFolderBtn = new SwitchButton(saveGroup, SWT.NONE);
		saveSameFolderBtn.setTextForSelect("Yes");
		saveSameFolderBtn.setTextForUnselect("No");
		saveSameFolderBtn.setText("원본 폴더에 저장");
		// Starts off, so at first the folder controls are shown and a folder must be chosen.
		saveSameFolderBtn.setSelection(false);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(saveSameFolderBtn);
		saveSameFolderBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both selection events go to one handler, and every switch and button in this
				// header follows the same pattern.
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// btnUpdate may turn this switch back off at once when merging cuts from more than
				// one media.
				btnUpdate();

			}
		});

		// Read-only, so its text comes only from the folder dialog or from the saved recent
		// folder.
		folderTxt = new Text(saveGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(folderTxt);


		folderBtn = new Button(saveGroup, SWT.NONE);
		folderBtn.setText("폴더 변경");
		GridDataFactory.fillDefaults().grab(false, false).applyTo(folderBtn);
		folderBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());

				// The dialog opens at the folder shown now, if there is one.
				String recentDir = folderTxt.getText();
				if(Utils.isNotEmpty(recentDir))
					dialog.setFilterPath(recentDir);

				String dirPath = dialog.open();

				// The chosen path goes into the text field and into the app config, which is saved
				// right away so that the next dialog starts in the same folder.
				if(Utils.isNotEmpty(dirPath)) {
					folderTxt.setText(dirPath);

					ConfigManager.instance().appConfig().recentFolderPath = dirPath;
					ConfigManager.instance().saveBrametixConfig();
				}

			}
		});

		folderOpenBtn = new Button(saveGroup, SWT.NONE);
		folderOpenBtn.setText("폴더 열기");
		GridDataFactory.fillDefaults().grab(false, false).applyTo(folderOpenBtn);
		folderOpenBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

				try {
					String folderPath = folderTxt.getText();
					// The path must be non-empty and must exist before Desktop.open is called;
					// each failure shows a notice and returns.
					if(Utils.isEmpty(folderPath)) {
						AMDialog.inform("폴더가 지정되지 않았습니다. 폴더를 지정해주세요.");
						return;
					}

					File folder = new File(folderPath);
					if(!folder.exists()) {
						AMDialog.inform("지정된 폴더가 존재하지 않습니다. 폴더를 지정해주세요.");
						return;
					}

					// Desktop.open may throw IOException, which is printed and shown to the user
					// instead of escaping the listener.
					Desktop.getDesktop().open(folder);


				} catch (IOException e1) {
					e1.printStackTrace();
					AMDialog.showException(e1);
				}

			}
		});


		// The saved recent folder is restored into the text field only if it still exists on disk.
		String recentDir = ConfigManager.instance().appConfig().recentFolderPath;
		File dir = new File(recentDir);
		if(dir.exists()) {
			folderTxt.setText(recentDir);
		}


		if(saveSameFolderBtn.getSelection()) {
			folderTxt.setVisible(false);
			folderBtn.setEnabled(false);
		}


		//합치기 여부
		Group mergeGroup = new Group(hComp, SWT.NONE);
		mergeGroup.setText("합치기 여부");
		mergeGroup.setForeground(AMColor.COLOR_BLUE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).applyTo(mergeGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(mergeGroup);

		mergeBtn = new SwitchButton(mergeGroup, SWT.NONE);
		mergeBtn.setTextForSelect("Yes");
		mergeBtn.setTextForUnselect("No");
		mergeBtn.setText("하나의 파일로 병합");
		mergeBtn.setSelection(false);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(mergeBtn);
		mergeBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				btnUpdate();
			}
		});


		// The merged output name is typed here; btnUpdate enables the field only while merging is
		// on and fills it with a default name.
		fileNameTxt = new Text(mergeGroup, SWT.RIGHT | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(fileNameTxt);

		fileNameLbl = new CLabel(mergeGroup, SWT.NONE);
		fileNameLbl.setText("로 저장");

		// Called only after every header control exists, because btnUpdate reads the merge switch,
		// name field, folder controls and same-folder switch.
		btnUpdate();

		// Merging needs at least two timelines, so with one timeline or none the whole merge group
		// stays hidden.
		if(timelineList.size() > 1) {
			mergeGroup.setVisible(true);
			mergeGroup.layout();
		}else {
			mergeGroup.setVisible(false);
		}
	}

	/**
	 * This keeps the merge and folder controls consistent. It runs once during header creation,
	 * before the button bar exists, so getButton(IDialogConstants.OK_ID) may be null there.
	 */
	private void btnUpdate() {
		boolean merge = mergeBtn.getSelection();
		if(merge) {

			fileNameTxt.setEnabled(true);
			if(!mediaIdMap.isEmpty()) {

				// The default name is the first timeline's media file name plus "_merge", so a
				// file named clip gives clip_merge.
				String saveFileName = mediaIdMap.get(timelineList.get(0).getMediaId()).getFileName()+"_merge";
				fileNameTxt.setText(saveFileName);
			}

			if(getButton(IDialogConstants.OK_ID) != null)//병합 여부에 따라 버튼명 변경
				getButton(IDialogConstants.OK_ID).setText("잘라낸후 합치기");

			// This only warns; it does not change the encode type. Merging without encoding is
			// blocked later in okPressed.
			if(selectedEncodeComp != null && !canStreamCopy()) {
				if(selectedEncodeComp.getEncodeType() == EncodeType.None) {
					AMDialog.inform("인코딩 방식 변경 필요","합치려고 하는 영상의 코덱이 다르기에, 고속모드가 지원되지 않습니다.\n인코딩방식을 지정해주셔야 합니다.");
				}
			}
		}else {
			fileNameTxt.setEnabled(false);
			// While merging is off, the disabled field shows a description of the per-cut naming
			// instead of a name; okPressed reads this field only when merging is on.
			fileNameTxt.setText("원본 파일 이름_00_00_00(시작시간) 형태의 각각 개별 파일");

			if(getButton(IDialogConstants.OK_ID) != null)//병합 여부에 따라 버튼명 변경
				getButton(IDialogConstants.OK_ID).setText("  잘라내기 실행  ");
		}

		// Cuts from several media cannot all be saved beside one original when merged, so the
		// same-folder switch is forced off. The notice appears only if that switch was on.
		if(merge && mediaIdMap.size() > 1) {

			if(saveSameFolderBtn.getSelection()) {
				AMDialog.inform("출력 폴더 지정 필요", "여러개의 파일에서 영상이 컷되서 병합되는 경우는 출력폴더를 지정해줘야 합니다.");
			}

			saveSameFolderBtn.setSelection(false);
		}

		boolean sameFolder = saveSameFolderBtn.getSelection();

		// Only the visibility of the three folder controls changes here; their text is kept, so
		// turning the switch off again shows the previous folder.
		if(sameFolder) {
			folderBtn.setVisible(false);
			folderTxt.setVisible(false);
			folderOpenBtn.setVisible(false);
		}else {
			folderBtn.setVisible(true);
			folderTxt.setVisible(true);
			folderOpenBtn.setVisible(true);
		}

	}




	private void createBodyComp(Composite container) {
		Composite bodyComp = new Composite(container, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(2).applyTo(bodyComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(bodyComp);

		//2개의 컴을 분리시켜줄 sashform 객체
		SashForm sashForm = new SashForm(bodyComp,SWT.HORIZONTAL);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(sashForm);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sashForm);

		Composite leftComp = new Composite(sashForm, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(leftComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(leftComp);

		// The gallery gets this dialog as its owner, which lets it read and remove timelines.
		galleryComp = new VideoGalleryComp(this, leftComp, SWT.NONE);

		Composite rightComp = new Composite(sashForm, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(rightComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(rightComp);


		Composite encodeComp = new Composite(rightComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(encodeComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(encodeComp);

		createEncodeComp(encodeComp);

		//좌우 동등한 비율
		sashForm.setWeights(new int[] { 1, 1 });
	}




	private void createEncodeComp(Composite encodeComp) {

		Composite topComp = new Composite(encodeComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(topComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(topComp);

		Composite innerComp = new Composite(topComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).applyTo(innerComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(innerComp);

		Label label = new Label(innerComp, SWT.NONE);
		label.setText("인코딩 방식:");
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(label);

		// Lists every EncodeType in declaration order, labelled with toString.
		ComboViewer encodeTypeCombo = new ComboViewer(innerComp, SWT.READ_ONLY);
		encodeTypeCombo.setContentProvider(ArrayContentProvider.getInstance());
		encodeTypeCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if(element instanceof EncodeType) {
					return element.toString();
				}
				return super.getText(element);
			}
		});

		encodeTypeCombo.setInput(EncodeType.values());
		encodeTypeCombo.getCombo().select(0);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(encodeTypeCombo.getCombo());
		encodeTypeCombo.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				EncodeType encodeType = (EncodeType) selection.getFirstElement();

				// Ignores an empty selection and reselecting the current type, so the panel and
				// its settings are not rebuilt for no change.
				if(encodeType != null && selectedEncodeComp != null) {

					if(selectedEncodeComp.getEncodeType() == encodeType) {
						return;
					}

					generateEncodeBodyComp(encodeType);
				}
			}
		});
		innerComp.pack();

		encodeBodyComp = new Composite(encodeComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(encodeBodyComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(encodeBodyComp);

		// The first panel is built directly as the None type, because the listener above reacts
		// only to changes made by the user.
		generateEncodeBodyComp(EncodeType.None);


	}


	private void generateEncodeBodyComp(EncodeType encodeType) {
		//기존 컨트롤 삭제
		for(Control child : encodeBodyComp.getChildren()) {
			// Old panels are disposed first so that only the new panel remains in the container.
			child.dispose();
		}

		// Only MP4 gets its own panel; every other type, None included, uses NoneEncodeComp.
		if(encodeType == EncodeType.MP4) {
			selectedEncodeComp = new Mp4EncodeComp(this, encodeBodyComp, SWT.NONE);
		}else {
			selectedEncodeComp = new NoneEncodeComp(this, encodeBodyComp, SWT.NONE);
		}
		selectedEncodeComp.createContents();
		// A deep relayout is needed because the new panel's controls are created after the
		// container was first laid out.
		encodeBodyComp.layout(true, true);
	}


	/**
	 * Create contents of the button bar.
	 *
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The initial label matches the non-merge text in btnUpdate, since merging starts off;
		// btnUpdate relabels this button on later switch changes.
		createButton(parent, IDialogConstants.OK_ID, "  잘라내기 실행  ", false);
		createButton(parent, IDialogConstants.CANCEL_ID, "취소", false);

		// Applied after both buttons exist, so they get the theme too.
		AMColor.applyThemeColor(this);
	}


	@Override
	protected void okPressed() {

		// Checks run in a fixed order: empty list, license, encode panel, merge name, folder and
		// stream copy, then folder existence. Any failure shows a warning and returns with the
		// dialog still open.
		if(timelineList.isEmpty()) {
			AMDialog.warning("타임라인 없음", "현재 타임라인이 비어있습니다.");
			return;
		}

		//라이선스 체크
		String accessMsg = AuthService.getInstance().checkAccessMsg(BRAMETIXFunction.VideoCut);
		// The code treats a non-empty message from the auth service as denial and shows that
		// message.
		if(Utils.isNotEmpty(accessMsg)) {
			AMDialog.warning("라이선스 체크", accessMsg);
			return;
		}

		if(selectedEncodeComp == null) {
			AMDialog.warning("인코딩 타입 선택 오류", "인코딩 타입을 선택해주세요.");
			return;
		}

		String inputSaveFolderLoc = folderTxt.getText();

		String mergeFileName = "";
		boolean isMerge = mergeBtn.getSelection();

		if(isMerge) {
			mergeFileName = fileNameTxt.getText().trim();
			if(Utils.isEmpty(mergeFileName)) {
				AMDialog.warning("저장 파일명 지정 오류", "병합될 파일명을 입력해주세요.");
				return;
			}

			// A merge needs text in the folder field, whether or not the same-folder switch is on.
			if(Utils.isEmpty(inputSaveFolderLoc)) {
				AMDialog.warning("폴더 지정 필요", "다수의 미디어 파일의 타임라인이 하나의 파일로 합쳐집니다.\n이럴 경우에는 직접 저장 위치를 지정해주어야 합니다.");
				return;
			}


			// When the media differ in format, a merge is allowed only with an encode type other
			// than None.
			if(!canStreamCopy()) {

				//인코더가 None
				if(selectedEncodeComp.getEncodeType() == EncodeType.None) {
					AMDialog.warning("고속 모드 지원 불가", "코덱/해상도가 다른 경우는 고속모드를 사용할수 없습니다. 인코딩 방식을 변경해주세요.");
					return;
				}
			}
		}

		boolean isSameFolder = saveSameFolderBtn.getSelection();

		// The folder must exist only when not saving beside the originals; in same-folder mode the
		// field's text is ignored from here on.
		if(!isSameFolder) {
			File dir = new File(inputSaveFolderLoc);
			if(!dir.exists()) {
				AMDialog.warning("폴더 지정 오류", "저장할 폴더 위치가 올바르지 않습니다.");
				return;
			}
		}

		// When saving next to the originals, the cut step is given an empty path.
		outputDirPath = isSameFolder ? "" : inputSaveFolderLoc;

		//실제 인코딩
		AEncodeEntity eEntity = selectedEncodeComp.getEncodeEntity();
		// The encode entity carries the output path and merge name to the encode step.
		eEntity.setSaveFolderPath(outputDirPath);
		eEntity.setMergeFileName(mergeFileName);

		boolean isEncoding = (eEntity.getEncodeType() != EncodeType.None);


		final String fMergeFileName = mergeFileName;


		// The work runs inside a progress dialog, and every UI call made from it is posted through
		// GUIHelper.asyncExec.
		ThreadUtil.runProgressDialog(monitor->{

			// The 100 units are split by mode among the steps that run: cut, encode and merge get
			// 15/70/15; cut and encode get 30/70; cut and merge get 60/40; cut alone gets all 100.
			SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
			int cutSplit = 100;
			int encodeSplit = 60;
			int mergeSplit = 40;

			String title;

			//합치기 인코딩
			if(isMerge && isEncoding) {
				cutSplit = 15;
				encodeSplit = 70;
				mergeSplit = 15;

				title = "컷 ➔ 인코딩 ➔ 병합";
			}
			//인코딩만
			else if(isEncoding) {
				cutSplit = 30;
				encodeSplit = 70;

				title = "컷 ➔ 인코딩";
			}
			//합치기만
			else if(isMerge) {
				cutSplit = 60;
				mergeSplit = 40;

				title = "컷 ➔ 병합";
			}
			//컷만
			else {
				cutSplit = 100;

				title = "컷";
			}

			subMonitor.setTaskName("영상 처리중 : "+title);

			try {

				SubMonitor cutMonitor = subMonitor.split(cutSplit);

				VideoCut cut = new VideoCut(timelineList, outputDirPath);
				// A failed cut throws an IOException holding the cut log, which the generic catch
				// below shows; encode and merge never run.
				if(!cut.execute(cutMonitor))
					throw new IOException(String.join("\n", cut.getLogList()));

				List<String> outputFileList = cut.getResultOutputFileList();

				if(isEncoding) {
					SubMonitor encodeMonitor = subMonitor.split(encodeSplit);

					VideoEncode encodeOp = new VideoEncode(eEntity, outputFileList, outputDirPath, true);//구간소스를 모두삭제
					encodeOp.execute(encodeMonitor);

					// From here on outputFileList holds the encoded files, so the merge uses them
					// instead of the raw cuts.
					outputFileList = encodeOp.getEncodedFileList();
				}

				if(isMerge) {
					SubMonitor mergeMonitor = subMonitor.split(mergeSplit);

					VideoMerge mergeOp = new VideoMerge(outputFileList, outputDirPath, fMergeFileName);
					boolean isSuccess = mergeOp.execute(mergeMonitor);

					// The merge inputs are deleted only when the merge reports success; otherwise
					// they stay on disk.
					if(isSuccess) {//합치기 했을때는 원본소스가 필요없으므로 삭제
						for(String cutFile : outputFileList)
							FileUtil.delete(cutFile);
					}
				}

				// super.okPressed closes the dialog, so it is posted to the UI thread together
				// with the completion notice.
				GUIHelper.asyncExec(()->{
					super.okPressed();
					AMDialog.notify("영상 작업 완료", title+" 작업이 완료되었습니다.");
				});

			} catch(InterruptedException | OperationCanceledException ope) {
				GUIHelper.asyncExec(()->{
					AMDialog.warning("작업 중단", "작업을 취소하였습니다.");
				});

			}catch (Exception e) {
				e.printStackTrace();
				GUIHelper.asyncExec(()->{
					AMDialog.showException(e);
				});
			}

		});





	}


	@Override
	public Map<String, VideoInfoEntity> getMediaIdMap(){
		return mediaIdMap;
	}

	/**
	 * Answers whether the timelines can be merged without re-encoding: with one media there is
	 * nothing to compare, and an empty map also returns true because every list stays empty.
	 * Otherwise every distinct value per property is collected, and any property with two or more
	 * values means false.
	 */
	@Override
	public boolean canStreamCopy() {

		//미디어가 1개
		if(mediaIdMap.size() == 1)
			return true;

		//화면 사이즈가 다름
		//코덱이 다름
		//프레임 속도가 다름

		List<String> vCodecList = new ArrayList<>();
		List<String> screenSizeList = new ArrayList<>();
		List<Integer> fpsList = new ArrayList<>();
		List<String> aCodecList = new ArrayList<>();

		for(VideoInfoEntity entity : mediaIdMap.values()) {
			if(!vCodecList.contains(entity.getV_c_n()))
				vCodecList.add(entity.getV_c_n());

			if(!screenSizeList.contains(entity.getScreenSize()))
				screenSizeList.add(entity.getScreenSize());

			// Frame rates within 2 of a value already kept count as the same. With 30 and 29 only
			// 30 is kept. With 24, 26 and 28, the 26 is skipped next to 24, but 28 differs from 24
			// by 4 and is added, which gives false.
			if(!fpsList.contains(entity.getF_r())) {

				boolean reqAdd = true;
				for(int existFps : fpsList) {
					if(Math.abs(existFps - entity.getF_r()) <= 2) {
						reqAdd = false;
						break;
					}
				}

				if(reqAdd)
					fpsList.add(entity.getF_r());
			}
			if(!aCodecList.contains(entity.getA_c_n()))
				aCodecList.add(entity.getA_c_n());

		}


		if(vCodecList.size() <= 1
				&& screenSizeList.size() <= 1
				&& fpsList.size() <= 1
				&& aCodecList.size() <= 1
		) {
			return true;
		}

		return false;
	}


	/**
	 * Launch the application.
	 *
	 * @param args
	 */
	public static void main(String[] args) {

		// Standalone launcher: loads the timeline list stored under a fixed id from
		// TimelineIndexer and opens the dialog over a shell that is never shown.
		Display display = new Display();
		Shell shell = new Shell(display);
	    shell.setText("Canvas Example");

	    List<TimelineEntity> timelineList = new ArrayList<>();

	    List<TimelineEntity> timelineList2 = TimelineIndexer.getInstance().getUserTimelineList("ea6bdedb560db008cf97197254035581-2641212348");

	    timelineList.addAll(timelineList2);

	    	VideoCutMergeDialog dlg = new VideoCutMergeDialog(shell, timelineList);
	    	// JFace dialogs block on open by default, so this returns only after the dialog
	    	// closes.
	    	dlg.open();
	    	// The dialog has closed: the hidden parent shell goes too, so the loop below ends.
	    	shell.dispose();

	        // Event loop
			while (!shell.isDisposed()) {

				if (!display.readAndDispatch())
					display.sleep();
			}

	    // The indexer is closed after the dialog is done, and the display is disposed last.
	    TimelineIndexer.getInstance().close();

	    display.dispose();

	}

}
