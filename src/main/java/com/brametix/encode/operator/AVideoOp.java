/*
 * Base for video operations: each subclass does its work in execute with a progress monitor and
 * reports a task count, while addLog collects messages that later decide hasError.
 */
package com.brametix.encode.operator;

import com.brametix.util.Utils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AVideoOp {

	protected static final Logger logger = LoggerFactory.getLogger(AVideoOp.class);
	
	List<String> logList = new LinkedList<String>();
	
	public abstract boolean execute(IProgressMonitor monitor) throws InterruptedException, IOException;
	
	public abstract int getTotalTaskCount();
	
	/**
	 * Empty messages are dropped. Every other message is kept in its original case. A message is
	 * also sent to the logger only when its lowercase text contains "error" or "warn", and error
	 * takes precedence.
	 */
	public void addLog(String log) {
		if (Utils.isEmpty(log)) {
			return;
		}
		
		logList.add(log);
		
		log = log.toLowerCase();
		if (log.contains("error")) {
			logger.error(getClass().getSimpleName() + " | " + log);
		}else if (log.contains("warn")) {
			logger.warn(getClass().getSimpleName() + " | " + log);
		}
	}
	
	public List<String> getLogList() {
		return logList;
	}
	
	/**
	 * Returns true once any kept message contains "error" in any case, so a list holding only
	 * warnings gives false.
	 */
	public boolean hasError() {
		for (String log : logList) {
			if (log.toLowerCase().contains("error")) {
				return true;
			}
		}
		
		return false;
	}
}
