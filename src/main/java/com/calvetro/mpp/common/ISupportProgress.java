package com.calvetro.mpp.common;

/**
 * Told by MppServerBase when a request starts and ends, so that a screen can show progress.
 */
public interface ISupportProgress {
	public void startProgress();

	public void endProgress();
}
