package com.brametix.util.thread;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a forked, cancelable progress dialog for a runnable and blocks its caller until the dialog
 * has ended.
 */
public class ThreadUtil {

	/**
	 * Runs the work forked and cancelable in a progress dialog on the UI thread, and returns when
	 * it has ended.
	 */
	public static void runProgressDialog(IRunnableWithProgress iRunnableWithProgress) {
    	//전체 프로그래스바 새창 실행
    	Display.getDefault().syncExec(()->{
    		// Inside syncExec, so a worker-thread caller waits here. The active shell may be null,
    		// which gives a dialog with no parent.
    		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
    		try {
    			// Forked and cancelable, so the runnable runs off the UI thread and may throw
    			// InterruptedException on cancel.
    			dialog.run(true, true, iRunnableWithProgress);
			} catch (InvocationTargetException | InterruptedException e) {
				MessageDialog.openWarning(new Shell(), "작업 중단", "작업 진행이 사용자에 의해서 취소 및 중단되었습니다.");
				e.printStackTrace();
			}
    	});
	}
}
