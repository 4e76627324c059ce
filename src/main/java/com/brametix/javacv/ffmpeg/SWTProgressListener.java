package com.brametix.javacv.ffmpeg;

import net.bramp.ffmpeg.progress.Progress;
import net.bramp.ffmpeg.progress.ProgressListener;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Hands each ffmpeg progress report on together with the monitor that shows it.
 */
public abstract class SWTProgressListener implements ProgressListener {

	final IProgressMonitor monitor;

	/**
	 * Every report goes to this monitor.
	 */
	public SWTProgressListener(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void progress(Progress progress) {
		progress(progress, monitor);
	}

	public abstract void progress(Progress progress, IProgressMonitor monitor);
}
