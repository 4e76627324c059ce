/*
 * Shows a list of video timeline cuts as thumbnails in a Nebula Gallery and lets the user remove
 * them. galleryLoading clears the gallery, then splits the timelines from encodeViewer into those
 * with both a start and an end time and the rest. Each timeline in the first set gets its own
 * expanded group headed by duration, file extension and codec, while the rest share one collapsed
 * warning group. addItemToGroup adds a start thumbnail and, when an end time exists, an end
 * thumbnail, both carrying the TimelineEntity as data. A double click or the popup menu removes
 * timelines through encodeViewer and rebuilds the whole gallery.
 */
package com.brametix.encode.dialog;

import com.brametix.entity.VideoInfoEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.nebula.gallery.VideoCutGalleryGroupRenderer;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.theme.ThemeUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class VideoGalleryComp extends Composite {
	/**
	 * Source of the timeline list and media map, and the target of removals; every rebuild reads
	 * the timelines back from it.
	 */
	IVideoCutMerge encodeViewer;
	Gallery gallery;
	DefaultGalleryGroupRenderer groupRenderer;

	/**
	 * Width and height in pixels of each gallery item cell, passed to the group renderer.
	 */
	int imgSize = 160;
	
	public VideoGalleryComp(IVideoCutMerge encodeViewer, Composite parent, int style) {
		super(parent, style);
		this.encodeViewer = encodeViewer;

		setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		setLayout(new GridLayout(1, false));
		
		// The gallery is created here but stays empty until galleryLoading is called.
		createCutGalleryComp();
	}


	private void createCutGalleryComp() {
		gallery = new Gallery(this, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);

		// Gallery Renderer 설정
		groupRenderer = new VideoCutGalleryGroupRenderer();
		groupRenderer.setMinMargin(1);
		groupRenderer.setItemWidth(imgSize);
		groupRenderer.setItemHeight(imgSize);
		groupRenderer.setAutoMargin(true);
		groupRenderer.setAlwaysExpanded(true);
		groupRenderer.setMaxImageHeight(17);
		groupRenderer.setMaxImageWidth(17);		
		gallery.setGroupRenderer(groupRenderer);
		// While the user scrolls, the gallery paints in lower quality, and it redraws at full
		// quality 500 ms after the action ends.
		gallery.setLowQualityOnUserAction(true);
		gallery.setHigherQualityDelay(500);
		
		DefaultGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();
		gallery.setItemRenderer(itemRenderer);

		// Only the dark theme overrides the gallery colours; otherwise the defaults are kept.
		if (ThemeUtil.isDarkTheme()) {
			gallery.setBackground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			gallery.setForeground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		
		gallery.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {}
			@Override
			public void mouseDoubleClick(MouseEvent e) {}
			
			@Override
			public void mouseDown(MouseEvent e) {
				GalleryItem selection[] = gallery.getSelection();
				// A press with nothing selected does nothing.
				if(selection == null || selection.length < 1) return;
				
				// count is 2 on the second press of a double click, so a double click removes the
				// timeline of the first selected item and rebuilds the gallery from the viewer's
				// updated list.
				if(e.count == 2) {
					GalleryItem item = selection[0];
					TimelineEntity entity = (TimelineEntity) item.getData();
					encodeViewer.removeTimeline(entity);
					galleryLoading(encodeViewer.getTimelineList());
				}				
			}
		});

		Menu popupMenu = new Menu(gallery);
		MenuItem delMenu = new MenuItem(popupMenu,SWT.CASCADE);
		delMenu.setImage(AMImages.Delete.getImage());
		delMenu.setText("제거");
		delMenu.addListener(SWT.Selection, new Listener () {
			@Override
			public void handleEvent(Event e) {
				GalleryItem selectionItems[] = gallery.getSelection();
				// Every selected timeline is removed first, then the gallery is rebuilt once.
				for(GalleryItem item : selectionItems) {
					// Items already disposed are skipped so getData is not called on a disposed
					// widget.
					if(item.isDisposed()) continue;
					TimelineEntity entity = (TimelineEntity) item.getData();
					encodeViewer.removeTimeline(entity);
				}
				galleryLoading(encodeViewer.getTimelineList());
			}
		});
		gallery.setMenu(popupMenu);
	}

	public void galleryLoading(List<TimelineEntity> list) {
		// Rebuilding is skipped before the gallery exists or after it is disposed.
		if(gallery == null || gallery.isDisposed()) return;
		
		// Old items and their images are disposed before the emptiness check, so an empty timeline
		// list leaves a blank, redrawn gallery.
		galleryClear();
		if(encodeViewer.getTimelineList().isEmpty()) {
			gallery.redraw();
			return;
		}

		// The work is scheduled as a job, but its body runs inside GUIHelper.syncExec because it
		// creates and changes gallery widgets; fileCache maps media ids to the file info shown in
		// group headers.
		Job job = Job.create("Video cut loading", (ICoreRunnable) monitor -> GUIHelper.syncExec(() -> {
			Map<String, VideoInfoEntity> fileCache = encodeViewer.getMediaIdMap();

			try {
				// 절단 가능한 컷 목록과, 절단 불가능한 컷 목록으로 나눈다.
				List<TimelineEntity> canCutList = new ArrayList<>();
				List<TimelineEntity> canNotCutList = new ArrayList<>();
				for (TimelineEntity entity : encodeViewer.getTimelineList()) {
					// A timeline is cuttable only when both times are above zero; for example,
					// start 0 ms and end 5000 ms fails the first test and lands in the
					// non-cuttable group.
					if(entity.getTimeMs() > 0 && entity.getTimeMsEnd() > 0) {
						canCutList.add(entity);
					} else {
						canNotCutList.add(entity);
					}
				}
				
				for (TimelineEntity entity : canCutList) {
					String codec = "";
					String ext = "";
					// When the media id has no entry, codec and extension stay empty strings in
					// the header.
					VideoInfoEntity mFile = fileCache.get(entity.getMediaId());
					if(mFile != null) {
						codec = mFile.getCodecInfo();
						ext = mFile.getFileExt();
					}
					
					String groupStr = "영상 길이 [ " + entity.getDurationStr() + " ] (" + ext + ") - " + codec;
					GalleryItem group = new GalleryItem(gallery, SWT.NONE);
					group.setBackground(AMColor.getColor(90, 90, 90));
					group.setForeground(AMColor.getColor(250, 250, 250));
					// Each group gets its own bold copy of its font, and the dispose listener
					// below frees it together with the group, since a font created this way must
					// be disposed explicitly.
					FontDescriptor boldDescriptor = FontDescriptor.createFrom(group.getFont()).setStyle(SWT.BOLD);
					Font boldFont = boldDescriptor.createFont(group.getDisplay());
					group.setFont(boldFont);
					group.addDisposeListener(new DisposeListener() {	
						@Override
						public void widgetDisposed(DisposeEvent e) {
							if(!boldFont.isDisposed()) boldFont.dispose();
						}
					});
					group.setText(groupStr);
					group.setExpanded(true);
					
					// true marks the group as cuttable for addItemToGroup.
					addItemToGroup(group, entity, true);
				}
				
				// All non-cuttable timelines share this single collapsed group, which is created
				// only if there is at least one.
				if(!canNotCutList.isEmpty()) {
					GalleryItem group = new GalleryItem(gallery, SWT.NONE);
					group.setBackground(AMColor.getColor(200, 200, 0));
					group.setForeground(AMColor.getColor(250, 0, 0));
					FontDescriptor boldDescriptor = FontDescriptor.createFrom(group.getFont()).setStyle(SWT.BOLD);
					Font boldFont = boldDescriptor.createFont(group.getDisplay());
					group.setFont(boldFont);
					
					for (TimelineEntity entity : canNotCutList) {
						String groupStr = "자르기가 불가능 - 종료지점이 지정되지 않은 타임라인";
						group.addDisposeListener(new DisposeListener() {	
							@Override
							public void widgetDisposed(DisposeEvent e) {
								if(!boldFont.isDisposed()) boldFont.dispose();
							}
						});
						group.setText(groupStr);
						group.setExpanded(false);
						
						addItemToGroup(group, entity, false);
					}
				}
				
				gallery.redraw();
			} catch (Exception e) {
				e.printStackTrace();
				AMDialog.showException(e);
			}
		}));
		
		job.setUser(true);
		job.setSystem(true);
		job.schedule();
	}
	
	private void addItemToGroup(GalleryItem group, TimelineEntity entity, boolean canCut) {
		// A null entity adds nothing.
		if(entity == null) return;

		GalleryItem item = new GalleryItem(group, SWT.NONE);
		if (entity.getImageData() != null) {
			// Thumbnails are decoded from the stored image bytes, and each Image is tied to the
			// group so it is freed when the group is disposed.
			Image itemImage = new Image(getShell().getDisplay(), new ByteArrayInputStream(entity.getImageData()));
			item.setImage(itemImage);

			// Dispose when gallery items are disposed.
			GUIHelper.addDisposer(group, new Resource[]{itemImage});
		}
		item.setData(entity);	
		String displayName = entity.getTimeStr();
		item.setText(displayName);
		
		// A second item for the end frame is added only when an end time is set; both items hold
		// the same entity, so either one resolves to the same timeline on removal.
		if(entity.getTimeMsEnd() > 0) {
			GalleryItem itemEnd = new GalleryItem(group, SWT.NONE);	
			if(entity.getImageDataEnd() != null) {
				Image itemImage = new Image(getShell().getDisplay(), new ByteArrayInputStream(entity.getImageDataEnd()));
				itemEnd.setImage(itemImage);
				GUIHelper.addDisposer(group, new Resource[]{itemImage});	
			}
			itemEnd.setData(entity);
			String displayNameEnd = entity.getTimeEndStr();
			itemEnd.setText(displayNameEnd);
		}
	}
	
	/**
	 * Disposes the images of every item in every group, then empties the gallery; the isDisposed
	 * check keeps an image already freed from being disposed again.
	 */
	protected void galleryClear() {
		if(gallery.isDisposed() == false) {
			for(GalleryItem group : gallery.getItems()) {
				for(GalleryItem item : group.getItems()) {
					Image image = item.getImage();
					if(image != null && image.isDisposed() == false) image.dispose();
				}
			}
			gallery.removeAll();
			gallery.clearAll(true);
		}
	}

}
