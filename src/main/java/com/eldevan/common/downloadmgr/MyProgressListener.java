package com.eldevan.common.downloadmgr;

public interface MyProgressListener {
	/** status STATUS_DOWNLOADING with progress in percent, STATUS_FINISHED, anything else: stopped. */
	void onProgressChange(int status, int progress);
}
