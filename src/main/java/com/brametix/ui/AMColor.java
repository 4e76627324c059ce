package com.brametix.ui;

import com.brametix.ui.theme.ThemeUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AMColor {

	/**
	 * Keyed by RGB value. The Colors are never disposed.
	 */
	private static final Map<RGB, Color> colorMap = new HashMap<>();

	/**
	 * Must stay below colorMap: static fields initialize in order, so getColor() would find
	 * colorMap still null.
	 */
	public static final Color COLOR_BLUE = getColor(0, 0, 255);

	/**
	 * One Color for each value, kept for the life of the program.
	 */
	public static synchronized Color getColor(int r, int g, int b) {
		return colorMap.computeIfAbsent(new RGB(r, g, b), Color::new);
	}

	/**
	 * With the system's dark theme, a dark background and light text through the control tree;
	 * otherwise the control is left alone.
	 */
	public static void applyThemeColor(Control control) {
		// With a light theme nothing is changed, so the platform colours stay.
		if (!ThemeUtil.isDarkTheme()) {
			return;
		}
		control.setBackground(getColor(43, 43, 43));
		control.setForeground(getColor(220, 220, 220));
		if (control instanceof Composite) {
			// Walks the whole child tree, so call it after the controls exist.
			for (Control child : ((Composite) control).getChildren()) {
				applyThemeColor(child);
			}
		}
	}

	public static void applyThemeColor(Window window) {
		applyThemeColor(window.getShell());
	}
}
