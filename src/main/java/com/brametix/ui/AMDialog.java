package com.brametix.ui;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Message dialogs on the active shell; call them on the UI thread.
 */
public class AMDialog {

	private static final String PLUGIN_ID = "com.brametix";

	/**
	 * Null when no window of this program is active; the dialogs then open without a parent.
	 */
	private static Shell getShell() {
		return GUIHelper.getDisplay().getActiveShell();
	}

	public static void inform(String message) {
		inform("알림", message);
	}

	public static void inform(String title, String message) {
		MessageDialog.openInformation(getShell(), title, message);
	}

	public static void warning(String title, String message) {
		MessageDialog.openWarning(getShell(), title, message);
	}

	public static void error(String title, String message) {
		MessageDialog.openError(getShell(), title, message);
	}

	/**
	 * A notice that does not wait for the user, so the work that shows it goes on. It has no parent
	 * and is not modal, so it stays when the progress dialog that showed it closes.
	 */
	public static void notify(String title, String message) {
		// Button 0, OK, is the default.
		MessageDialog dialog = new MessageDialog(null, title, null, message, MessageDialog.INFORMATION, 0, IDialogConstants.OK_LABEL) {
			@Override
			protected void setShellStyle(int newShellStyle) {
				// Clearing the modal bit leaves the other windows usable while the notice is open.
				super.setShellStyle(newShellStyle & ~SWT.APPLICATION_MODAL);
			}
		};
		// open() then returns at once instead of waiting for OK.
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	/**
	 * The message with subMessage under it; detail, one line an entry, shows behind the details
	 * button under detailTitle.
	 */
	public static void showDetail(String title, String message, String subMessage, String detail, String detailTitle) {
		MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, detailTitle);
		// \R matches \n, \r\n and \r, so a trace from any platform becomes one entry a line.
		for (String line : detail.split("\\R")) {
			status.add(new Status(IStatus.ERROR, PLUGIN_ID, line));
		}
		// A blank line separates message from subMessage.
		ErrorDialog.openError(getShell(), title, message + "\n\n" + subMessage, status);
	}

	public static void showException(Exception e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		// A null exception message shows as "null".
		showDetail("오류 발생", "작업 중에 오류가 발생하였습니다.", String.valueOf(e.getMessage()), trace.toString(), e.getClass().getName());
	}
}
