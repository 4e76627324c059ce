/*
 * Stand-in for the Nebula DefaultGalleryGroupRenderer, which Maven Central does not serve: the
 * gallery's grid settings and the drawing of a group header.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;

public class DefaultGalleryGroupRenderer {

	int minMargin;
	int itemWidth = 64;
	int itemHeight = 64;
	boolean autoMargin;
	boolean alwaysExpanded;
	int maxImageWidth = 16;
	int maxImageHeight = 16;

	public void setMinMargin(int minMargin) {
		this.minMargin = minMargin;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	/** Spreads the space left in a row evenly between the items. */
	public void setAutoMargin(boolean autoMargin) {
		this.autoMargin = autoMargin;
	}

	/** With true, a click on a header does not collapse or expand its group. */
	public void setAlwaysExpanded(boolean alwaysExpanded) {
		this.alwaysExpanded = alwaysExpanded;
	}

	/** The size of the mark at the start of a header. */
	public void setMaxImageWidth(int maxImageWidth) {
		this.maxImageWidth = maxImageWidth;
	}

	public void setMaxImageHeight(int maxImageHeight) {
		this.maxImageHeight = maxImageHeight;
	}

	/**
	 * Draws the expand mark, the group's text and a line under them, in the GC's colours and font.
	 */
	protected void drawGroupHeader(GC gc, GalleryItem group, int x, int y, int width, int height) {
		int size = Math.min(maxImageWidth, maxImageHeight) / 2;
		int cx = x + 4 + maxImageWidth / 2;
		int cy = y + height / 2;
		gc.setBackground(gc.getForeground());
		if (group.isExpanded()) {
			gc.fillPolygon(new int[] { cx - size / 2 - 1, cy - size / 4, cx + size / 2 + 1, cy - size / 4, cx, cy + size / 2 });
		} else {
			gc.fillPolygon(new int[] { cx - size / 4, cy - size / 2 - 1, cx - size / 4, cy + size / 2 + 1, cx + size / 2, cy });
		}
		gc.drawText(group.getText(), x + 8 + maxImageWidth, y + (height - gc.getFontMetrics().getHeight()) / 2, true);
		gc.drawLine(x, y + height - 1, x + width, y + height - 1);
	}
}
