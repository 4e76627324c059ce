/*
 * Stand-in for the Nebula DefaultGalleryItemRenderer, which Maven Central does not serve: draws an
 * item's image scaled to fit with its text under it.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class DefaultGalleryItemRenderer {

	protected void draw(GC gc, GalleryItem item, int x, int y, int width, int height, boolean selected) {
		if (selected) {
			gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRoundRectangle(x, y, width, height, 8, 8);
		}

		int textHeight = gc.getFontMetrics().getHeight();
		int imageHeight = height - textHeight - 8;
		Image image = item.getImage();
		if (image != null && !image.isDisposed()) {
			Rectangle b = image.getBounds();
			double scale = Math.min((double) (width - 4) / b.width, (double) imageHeight / b.height);
			int w = (int) (b.width * scale);
			int h = (int) (b.height * scale);
			gc.drawImage(image, 0, 0, b.width, b.height, x + (width - w) / 2, y + 2 + (imageHeight - h) / 2, w, h);
		}

		String text = item.getText();
		int textWidth = gc.textExtent(text).x;
		gc.drawText(text, x + Math.max(0, (width - textWidth) / 2), y + height - textHeight - 4, true);
	}
}
