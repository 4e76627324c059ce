/*
 * Each constant names a PNG beside this class. On the first getImage() call it is read into an SWT
 * Image on the default display, and that Image is kept in the constant for later calls.
 */
package com.brametix.resource;

import com.brametix.ui.GUIHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.eclipse.swt.graphics.Image;

/**
 * The program's icons, each loaded once from its resource beside this class.
 */
public enum AMImages {
	Delete("delete.png");

	final String resource;
	Image image;

	AMImages(String resource) {
		this.resource = resource;
	}

	public Image getImage() {
		if (image == null) {
			// The Image is never disposed here, so it lasts as long as the display. An IOException
			// becomes UncheckedIOException and leaves the field null.
			try (InputStream in = AMImages.class.getResourceAsStream(resource)) {
				image = new Image(GUIHelper.getDisplay(), in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return image;
	}
}
