/*
 * Downloads packages on background threads, keeping at most one thread per package name in
 * mThreads. Each WorkingThread streams its URL into a ".part" file beside the target, renames it
 * when done, and posts each status to mHandler on the main looper. The handler drops the thread
 * from mThreads on any status but STATUS_DOWNLOADING, then passes the status to the thread's
 * current listener. Pausing removes the entry and sets a flag that is checked before each read.
 */
package com.eldevan.common.downloadmgr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads packages to files under getExternalFilesDir("download") (or filesDir), one thread each.
 */
public class DownloadController {
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_FINISHED = 11;

	private static DownloadController sInstance;
	private Context mContext;
	private final HashMap<String, WorkingThread> mThreads = new HashMap<String, WorkingThread>();

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			WorkingThread t = (WorkingThread) msg.obj;
			if (msg.what != STATUS_DOWNLOADING) {
				synchronized (mThreads) {
					// Removes the entry only if it is still this thread, so a newer download of
					// the same package added after a pause is kept.
					if (mThreads.get(t.mModel.packageName) == t) {
						mThreads.remove(t.mModel.packageName);
					}
				}
			}
			// Read when the message is delivered, so a listener swapped in by addDownloadThread
			// also gets messages already queued. Callbacks run on the main thread.
			MyProgressListener l = t.mListener;
			if (l != null) {
				l.onProgressChange(msg.what, msg.arg1);
			}
		}
	};

	private DownloadController(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized DownloadController getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadController(context);
		}
		return sInstance;
	}

	public File getDownloadFile(String packageName) {
		// getExternalFilesDir is null when external storage is unavailable. For example, "a.b"
		// becomes download/a.b.apk.
		File dir = mContext.getExternalFilesDir("download");
		if (dir == null) {
			dir = new File(mContext.getFilesDir(), "download");
		}
		dir.mkdirs();
		return new File(dir, packageName + ".apk");
	}

	/** The running download of packageName, or null. */
	public WorkingThread isDownloading(String packageName) {
		synchronized (mThreads) {
			return mThreads.get(packageName);
		}
	}

	public void addDownloadThread(DownloadModel model, MyProgressListener listener) {
		synchronized (mThreads) {
			if (mThreads.containsKey(model.packageName)) {
				mThreads.get(model.packageName).setProgressListener(listener);
				return;
			}
			WorkingThread t = new WorkingThread(model, listener);
			mThreads.put(model.packageName, t);
			t.start();
		}
	}

	public void pauseDownloadThread(String packageName) {
		WorkingThread t;
		synchronized (mThreads) {
			// Removed before the flag is set, so isDownloading returns null at once and a new
			// addDownloadThread starts a fresh thread.
			t = mThreads.remove(packageName);
		}
		if (t != null) {
			t.mPaused = true;
		}
	}

	public class WorkingThread extends Thread {
		private final DownloadModel mModel;
		private volatile MyProgressListener mListener;
		private volatile boolean mPaused;

		WorkingThread(DownloadModel model, MyProgressListener listener) {
			mModel = model;
			mListener = listener;
		}

		public void setProgressListener(MyProgressListener listener) {
			mListener = listener;
		}

		private void post(int status, int progress) {
			mHandler.obtainMessage(status, progress, 0, this).sendToTarget();
		}

		@Override
		public void run() {
			File file = getDownloadFile(mModel.packageName);
			File part = new File(file.getPath() + ".part");
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(mModel.url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream in = conn.getInputStream();
				long length = conn.getContentLength();
				// Content-Length is used first, and the model's filesize only when it is missing.
				// If both are 0 or less, progress stays at 0.
				long total = length > 0 ? length : mModel.filesize;
				long done = 0;
				// Without append the part file is rewritten from byte 0, so a paused download
				// starts over.
				FileOutputStream out = new FileOutputStream(part);
				byte[] buf = new byte[8192];
				int n, lastPercent = -1;
				try {
					while (!mPaused && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						// done is a long, so done * 100 cannot overflow. For example, 1,000,000 of
						// 4,000,000 bytes gives 25, and a message goes out only when the percent
						// changes.
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						if (percent != lastPercent) {
							lastPercent = percent;
							post(STATUS_DOWNLOADING, percent);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (mPaused) {
					post(STATUS_PAUSED, lastPercent);
				} else {
					part.renameTo(file);
					post(STATUS_FINISHED, 100);
				}
			} catch (Exception e) {
				post(STATUS_FAILED, 0);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
