/*
 * Stand-in for the Nebula FormGroupStrategy, which Maven Central does not serve: paints a PGroup's
 * title bar, its toggle and text over a line, in the group's colours.
 */
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.graphics.GC;

public class FormGroupStrategy {

	final PGroup group;

	public FormGroupStrategy(PGroup group) {
		this.group = group;
	}

	void paint(GC gc) {
		int titleHeight = group.getTitleHeight();
		int x = 4;
		if (group.toggleRenderer != null) {
			group.toggleRenderer.paint(gc, x, titleHeight / 2);
			x += TwisteToggleRenderer.SIZE + 6;
		}
		gc.drawText(group.getText(), x, (titleHeight - gc.getFontMetrics().getHeight()) / 2, true);
		gc.drawLine(0, titleHeight - 2, group.getSize().x, titleHeight - 2);
	}
}
