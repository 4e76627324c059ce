package com.brametix.ui;

import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public class GUIHelper {

	public static Display getDisplay() {
		// The first call creates the Display and makes the calling thread its UI thread.
		return Display.getDefault();
	}

	/**
	 * Runs on the UI thread and waits for it.
	 */
	public static void syncExec(Runnable runnable) {
		// Blocks until the runnable ends; from the UI thread it runs at once.
		getDisplay().syncExec(runnable);
	}

	public static void asyncExec(Runnable runnable) {
		getDisplay().asyncExec(runnable);
	}

	/**
	 * Disposes the resources when the widget is disposed.
	 */
	public static void addDisposer(Widget widget, Resource[] resources) {
		// The array is kept as passed, so later changes to it count at dispose.
		widget.addDisposeListener(e -> {
			for (Resource resource : resources) {
				resource.dispose();
			}
		});
	}
}
