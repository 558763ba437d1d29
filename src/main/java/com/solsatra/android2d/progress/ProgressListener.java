package com.solsatra.android2d.progress;

/**
 * onComplete receives an int error code rather than a success flag.
 */
public interface ProgressListener
{
	/**
	 * Called when progress is made.
	 * @param progress - the current progress
	 */
	public void onProgress(int progress);
	
	/**
	 * Called when the progress completes.
	 */
	public void onComplete(int error);	
}
