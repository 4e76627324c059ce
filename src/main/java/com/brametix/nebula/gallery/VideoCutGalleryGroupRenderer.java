package com.brametix.nebula.gallery;

import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.graphics.GC;

/**
 * Draws each group header in that group item's own background, foreground and font.
 */
public class VideoCutGalleryGroupRenderer extends DefaultGalleryGroupRenderer {

	@Override
	protected void drawGroupHeader(GC gc, GalleryItem group, int x, int y, int width, int height) {
		// Set on the GC before the fill, so the header area is painted in the group's colour
		// before the default drawing goes on top.
		gc.setBackground(group.getBackground());
		gc.setForeground(group.getForeground());
		gc.setFont(group.getFont());
		gc.fillRectangle(x, y, width, height);
		super.drawGroupHeader(gc, group, x, y, width, height);
	}
}
