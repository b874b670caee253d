/*
 * Callbacks reporting a download task's progress and its completion or failure.
 */
package com.zalratec.books.talrarel.service;

public interface ProgressListener {
	void notifyProgressChange(int currentProgress, int totalProgress);
	void downloadComplete();
	void currentTask(DownloadTask task);
	void downloadFail();
}
