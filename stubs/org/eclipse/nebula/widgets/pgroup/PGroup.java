/*
 * Stand-in for the Nebula PGroup widget, which Maven Central does not serve: a composite with a
 * title bar above its children, with only the members this project calls.
 */
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Unlike Nebula's PGroup, this stub never collapses; clicking the toggle does nothing.
 */
public class PGroup extends Composite {

	String text = "";
	FormGroupStrategy strategy;
	TwisteToggleRenderer toggleRenderer;

	public PGroup(Composite parent, int style) {
		super(parent, style);
		addListener(SWT.Paint, e -> {
			if (strategy != null) strategy.paint(e.gc);
		});
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	public void setStrategy(FormGroupStrategy strategy) {
		this.strategy = strategy;
		redraw();
	}

	public void setToggleRenderer(TwisteToggleRenderer toggleRenderer) {
		this.toggleRenderer = toggleRenderer;
		redraw();
	}

	int getTitleHeight() {
		GC gc = new GC(this);
		int height = gc.getFontMetrics().getHeight() + 8;
		gc.dispose();
		return height;
	}

	/** The children are laid out below the title bar. */
	@Override
	public Rectangle getClientArea() {
		Rectangle area = super.getClientArea();
		int title = getTitleHeight();
		return new Rectangle(area.x, area.y + title, area.width, Math.max(0, area.height - title));
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int title = getTitleHeight();
		Point size = super.computeSize(wHint, hHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, hHint - title), changed);
		size.y += title;
		return size;
	}
}
