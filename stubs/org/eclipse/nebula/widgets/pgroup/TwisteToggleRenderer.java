/*
 * Stand-in for the Nebula TwisteToggleRenderer, which Maven Central does not serve: the open
 * triangle at the start of a PGroup's title.
 */
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.graphics.GC;

public class TwisteToggleRenderer {

	static final int SIZE = 9;

	/**
	 * Always draws the expanded triangle, unlike Nebula's.
	 */
	void paint(GC gc, int x, int centerY) {
		gc.setBackground(gc.getForeground());
		gc.fillPolygon(new int[] { x, centerY - SIZE / 3, x + SIZE, centerY - SIZE / 3, x + SIZE / 2, centerY + SIZE / 2 });
	}
}
