/*
 * Callback for work reporting its total, its incremental progress, and its completion.
 */
package com.mirotia.framework.util;

public interface ProgressListener
{
	public void onComplete();

	public void handleProgress(int progress);

	public void maxProgressDetermined(int maxProgress);
}
