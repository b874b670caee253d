/*
 * Serializable record of one book download or update job, pairing the book info with a type
 * constant, a retry count starting at zero, progress counters and a notification id.
 */
package com.zalratec.books.talrarel.service;

import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.ui.R;

import java.io.Serializable;

public class DownloadTask implements Serializable {

	private static final long serialVersionUID = 2581444571660044335L;

	public static final int DOWNLOAD_LIMITED_TIME = 5;
	public static final int TASK_TYPE_UPDATE = 1;
	public static final int TASK_TYPE_DOWNLOAD = 2;
	
	public NetBookInfo mNetBookInfo;
	public int	   mRetry;
	public int	   mTaskType;
	public int	   mTotalProgress;
	public int	   mCurrentProgress;
	public int	   mNotifiId;
	
	
	public DownloadTask(NetBookInfo netBookInfo, int taskType){
		mNetBookInfo = netBookInfo;
		mRetry = 0;
		mTaskType = taskType;
		this.mNotifiId = R.id.customProgressBar;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o instanceof DownloadTask){
			DownloadTask task = (DownloadTask)o;
			// Only the book info decides equality, so tasks differing in type, retries or progress
			// still compare equal.
			result = task.mNetBookInfo.equals(mNetBookInfo);
		}
		return result;
	}
	
}
