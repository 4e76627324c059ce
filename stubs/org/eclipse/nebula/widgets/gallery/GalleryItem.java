/*
 * Stand-in for the Nebula GalleryItem, which Maven Central does not serve: a group of a Gallery, or
 * an item in a group, with only the members this project calls.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Item;

public class GalleryItem extends Item {

	final Gallery gallery;
	final GalleryItem parentItem;
	final List<GalleryItem> items = new ArrayList<>();

	Color background;
	Color foreground;
	Font font;
	boolean expanded;

	/** A group. */
	public GalleryItem(Gallery parent, int style) {
		super(parent, style);
		gallery = parent;
		parentItem = null;
		parent.groups.add(this);
	}

	/** An item in a group. */
	public GalleryItem(GalleryItem parent, int style) {
		super(parent, style);
		gallery = parent.gallery;
		parentItem = parent;
		parent.items.add(this);
	}

	@Override
	protected void checkSubclass() {
	}

	public GalleryItem[] getItems() {
		return items.toArray(new GalleryItem[0]);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		gallery.redraw();
	}

	public Color getBackground() {
		return background != null ? background : gallery.getBackground();
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Color getForeground() {
		return foreground != null ? foreground : gallery.getForeground();
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Font getFont() {
		return font != null ? font : gallery.getFont();
	}

	public void setFont(Font font) {
		this.font = font;
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		for (GalleryItem item : getItems()) {
			item.dispose();
		}
		(parentItem != null ? parentItem.items : gallery.groups).remove(this);
		gallery.selection.remove(this);
		super.dispose();
	}
}
