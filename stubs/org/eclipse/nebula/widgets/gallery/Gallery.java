/*
 * Stand-in for the Nebula Gallery widget, which Maven Central does not serve: a canvas that paints
 * its groups, each a header and its items in a grid, with only the members this project calls.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

public class Gallery extends Canvas {

	final List<GalleryItem> groups = new ArrayList<>();
	final List<GalleryItem> selection = new ArrayList<>();
	final boolean multi;

	DefaultGalleryGroupRenderer groupRenderer = new DefaultGalleryGroupRenderer();
	DefaultGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();

	boolean lowQualityOnUserAction;
	int higherQualityDelay;
	long lastUserAction;

	public Gallery(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		multi = (style & SWT.MULTI) != 0;

		// Registered first, so the selection is made before the other mouse listeners run.
		addListener(SWT.MouseDown, this::onMouseDown);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> redraw());
		addListener(SWT.Dispose, e -> removeAll());
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			bar.addListener(SWT.Selection, e -> {
				lastUserAction = System.currentTimeMillis();
				redraw();
				// Paints again in full quality once the user has stopped.
				getDisplay().timerExec(higherQualityDelay, () -> {
					if (!isDisposed()) redraw();
				});
			});
		}
	}

	public void setGroupRenderer(DefaultGalleryGroupRenderer groupRenderer) {
		this.groupRenderer = groupRenderer;
		redraw();
	}

	public void setItemRenderer(DefaultGalleryItemRenderer itemRenderer) {
		this.itemRenderer = itemRenderer;
		redraw();
	}

	public void setLowQualityOnUserAction(boolean lowQualityOnUserAction) {
		this.lowQualityOnUserAction = lowQualityOnUserAction;
	}

	public void setHigherQualityDelay(int higherQualityDelay) {
		this.higherQualityDelay = higherQualityDelay;
	}

	/** The groups. */
	public GalleryItem[] getItems() {
		return groups.toArray(new GalleryItem[0]);
	}

	public GalleryItem[] getSelection() {
		return selection.toArray(new GalleryItem[0]);
	}

	/** Disposes every group with its items. */
	public void removeAll() {
		for (GalleryItem group : getItems()) {
			group.dispose();
		}
		selection.clear();
		redraw();
	}

	/** Clears the text and image of every group, and of their items too when all is true. */
	public void clearAll(boolean all) {
		List<GalleryItem> cleared = new ArrayList<>(groups);
		if (all) {
			for (GalleryItem group : groups) {
				cleared.addAll(group.items);
			}
		}
		for (GalleryItem item : cleared) {
			item.setText("");
			item.setImage(null);
		}
		redraw();
	}

	/**
	 * Gives each group header and each item of an expanded group its bounds, in display order;
	 * returns the height of the whole.
	 */
	int layout(GC gc, BiConsumer<GalleryItem, Rectangle> visitor) {
		DefaultGalleryGroupRenderer gr = groupRenderer;
		Rectangle area = getClientArea();
		int columns = Math.max(1, (area.width - gr.minMargin) / (gr.itemWidth + gr.minMargin));
		int margin = gr.autoMargin ? Math.max(gr.minMargin, (area.width - columns * gr.itemWidth) / (columns + 1)) : gr.minMargin;
		int top = getVerticalBar() == null ? 0 : getVerticalBar().getSelection();

		int y = -top;
		for (GalleryItem group : groups) {
			gc.setFont(group.getFont());
			int headerHeight = Math.max(gr.maxImageHeight, gc.getFontMetrics().getHeight()) + 8;
			visitor.accept(group, new Rectangle(0, y, area.width, headerHeight));
			y += headerHeight;
			if (group.isExpanded()) {
				List<GalleryItem> items = group.items;
				for (int i = 0; i < items.size(); i++) {
					visitor.accept(items.get(i), new Rectangle(margin + i % columns * (gr.itemWidth + margin),
							y + margin + i / columns * (gr.itemHeight + margin), gr.itemWidth, gr.itemHeight));
				}
				y += margin + (items.size() + columns - 1) / columns * (gr.itemHeight + margin);
			}
		}
		return y + top;
	}

	void paint(GC gc) {
		boolean userAction = System.currentTimeMillis() - lastUserAction < higherQualityDelay;
		gc.setInterpolation(lowQualityOnUserAction && userAction ? SWT.LOW : SWT.HIGH);
		int height = layout(gc, (item, bounds) -> {
			gc.setBackground(getBackground());
			gc.setForeground(getForeground());
			gc.setFont(getFont());
			if (item.parentItem == null) {
				groupRenderer.drawGroupHeader(gc, item, bounds.x, bounds.y, bounds.width, bounds.height);
			} else {
				itemRenderer.draw(gc, item, bounds.x, bounds.y, bounds.width, bounds.height, selection.contains(item));
			}
		});

		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			int visible = getClientArea().height;
			bar.setValues(bar.getSelection(), 0, Math.max(height, visible), visible, 20, visible);
		}
	}

	void onMouseDown(Event e) {
		GalleryItem[] hit = new GalleryItem[1];
		GC gc = new GC(this);
		layout(gc, (item, bounds) -> {
			if (bounds.contains(e.x, e.y)) hit[0] = item;
		});
		gc.dispose();

		if (hit[0] != null && hit[0].parentItem == null) {
			if (!groupRenderer.alwaysExpanded) {
				hit[0].setExpanded(!hit[0].isExpanded());
			}
			return;
		}
		// Another button on a selected item keeps the selection, for the item's menu.
		if (e.button != 1 && selection.contains(hit[0])) {
			return;
		}
		if (!multi || (e.stateMask & SWT.MOD1) == 0) {
			selection.clear();
		}
		if (hit[0] != null && !selection.contains(hit[0])) {
			selection.add(hit[0]);
		}
		// Unlike the Nebula Gallery, which sends a Selection event when a click changes the
		// selection, this stub notifies no listener.
		redraw();
	}
}
