/*
 * Stand-in for the Nebula Opal SwitchButton, which Maven Central does not serve: a Yes/No switch
 * with a label, with only the members this project calls.
 */
package org.eclipse.nebula.widgets.opal.switchbutton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class SwitchButton extends Canvas {

	String text = "";
	String textForSelect = "On";
	String textForUnselect = "Off";
	boolean selection;

	public SwitchButton(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		// A click toggles the switch and tells the listeners.
		addListener(SWT.MouseUp, e -> {
			if (e.button == 1) {
				setSelection(!selection);
				notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	public void addSelectionListener(SelectionListener listener) {
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	public void setTextForSelect(String textForSelect) {
		this.textForSelect = textForSelect;
		redraw();
	}

	public void setTextForUnselect(String textForUnselect) {
		this.textForUnselect = textForUnselect;
		redraw();
	}

	public boolean getSelection() {
		return selection;
	}

	/** Changes the state without telling the listeners. */
	public void setSelection(boolean selection) {
		this.selection = selection;
		redraw();
	}

	/** The switch's box: as wide as its longer text and a knob. */
	private Point getSwitchSize(GC gc) {
		int textWidth = Math.max(gc.textExtent(textForSelect).x, gc.textExtent(textForUnselect).x);
		int height = gc.getFontMetrics().getHeight() + 6;
		return new Point(textWidth + height + 8, height);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		Point box = getSwitchSize(gc);
		Point label = gc.textExtent(text);
		gc.dispose();
		return new Point(wHint == SWT.DEFAULT ? box.x + 6 + label.x + 4 : wHint, hHint == SWT.DEFAULT ? box.y + 4 : hHint);
	}

	void paint(GC gc) {
		Point box = getSwitchSize(gc);
		int y = (getSize().y - box.y) / 2;
		int knob = box.y - 4;

		gc.setBackground(getDisplay().getSystemColor(selection ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.fillRoundRectangle(0, y, box.x, box.y, box.y, box.y);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		String state = selection ? textForSelect : textForUnselect;
		int stateX = selection ? 6 : knob + 8;
		gc.drawText(state, stateX, y + 3, true);
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillOval(selection ? box.x - knob - 2 : 2, y + 2, knob, knob);

		gc.setForeground(getForeground());
		gc.drawText(text, box.x + 6, y + 3, true);
	}
}
