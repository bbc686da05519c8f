/*
 * Runs the update download flow for one app package, using update data given at construction.
 * show() asks the shared DownloadController whether that package is already downloading: if it is,
 * it opens the progress dialog and reattaches the progress listener; otherwise it asks the user to
 * confirm. On confirm, Wi-Fi starts the download at once, a mobile connection first asks a second
 * confirmation, and no network shows a toast. On cancel, the refused version or the refusal time
 * is saved, depending on the update type. Title, message, name, package name and icon must be set
 * before show(), since the dialogs and the download model read them only then.
 */
package com.eldevan.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.downloadmgr.DownloadController;
import com.eldevan.common.downloadmgr.DownloadModel;
import com.eldevan.common.downloadmgr.MyProgressListener;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.umeng.update.UpdateResponse;

public class VersionUpdateDialog {
	private static String TAG = "VersionUpdateDialog";
	private Context mContext;
	private UpdateResponse mUpdateInfo;
	private String mName;
	private String mPackageName;
	private String mCallerPackageName = null;
	private String mContent;
	private String mTitle;
	private FontManagerImpl mFontmanager;
	private String mIcon;
	private DownloadController mDownCtrl;
	public static String EXTRA_APP_PACKAGENAME = "package_name";
	public static String EXTRA_APP_NAME = "name";
	public static String EXTRA_APP_ICON = "icon";

	private CommonConfirmDialog mConfirmDownloadDlg;
	private CommonConfirmDialog mGprsConfirmDlg;
	private CommonConfirmDialog mPromptDialog;
	/**
	 * Update type values compared against the type passed to the constructor; they decide what a
	 * cancel on the confirm dialog records.
	 */
	public static int FORCE_UPDATE = 0;
	public static int ALERT_UPDATE = 1;
	private AlertDialog mDownloadDialog = null;
	private int mType;

	public VersionUpdateDialog(Context context, UpdateResponse updateInfo, int type) {
		mContext = context;
		mUpdateInfo = updateInfo;
		mFontmanager = FontManagerImpl.getInstance(mContext);
		mType = type;
		mCallerPackageName = context.getPackageName();
	}

	public void setMessage(String message) {
		mContent = message;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setPackageName(String name) {
		mPackageName = name;
	}

	public void setIcon(String icon) {
		mIcon = icon;
	}

	protected void initDownloadController() {
		DownloadModel oneModel = new DownloadModel();
		oneModel.packageName = mPackageName;
		oneModel.name = mName;
		// target_size must be a numeric string, or parseLong throws NumberFormatException before
		// any download is queued.
		oneModel.filesize = Long.parseLong(mUpdateInfo.target_size);
		oneModel.icon = mIcon;
		oneModel.url = mUpdateInfo.path;
		// Relies on mDownCtrl having been set by show(); the progress dialog is always built
		// before this call, so the listener never updates views that do not exist yet.
		mDownCtrl.addDownloadThread(oneModel, mProgressListener);
	}

	private void initGprsConfirmDialog(Context context) {
		mGprsConfirmDlg = new CommonConfirmDialog(mContext);
		mGprsConfirmDlg.setTitleTip(mTitle);
		mGprsConfirmDlg.setContent(R.string.download_sim_message);
		mGprsConfirmDlg.setBtnStr(R.string.confirmDownload);
		mGprsConfirmDlg.setOnConfirmListener(new CommonConfirmDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				initProgressDialog();
				initDownloadController();
			}
		});
		mGprsConfirmDlg.display();
	}

	private void initConfirmDialog() {
		mConfirmDownloadDlg = new CommonConfirmDialog(mContext);
		mConfirmDownloadDlg.setTitleTip(mTitle);
		mConfirmDownloadDlg.setContent(mContent);
		mConfirmDownloadDlg.setBtnStr(R.string.confirmDownload);
		mConfirmDownloadDlg.setOnConfirmListener(new CommonConfirmDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				if (HttpUtilities.isNetworkWifi(mContext)) {
					initProgressDialog();
					initDownloadController();
				} else if (HttpUtilities.isNetworkGprs(mContext)) {
					initGprsConfirmDialog(mContext);
				} else {
					RuyiToast.show(mContext, R.string.no_network);
				}
			}
		});
		mConfirmDownloadDlg.setOnCancelListener(new CommonConfirmDialog.OnCancelListener() {
			@Override
			public void onCancel() {
				if (ALERT_UPDATE == mType) {
					// A plain alert remembers which version the user refused, while a forced
					// update below records the refusal time in milliseconds instead.
					mContext.getSharedPreferences("ruyiui_preference", Context.MODE_PRIVATE).edit().putString("refused_version", mUpdateInfo.version).commit();
				} else if (FORCE_UPDATE == mType) {
					mContext.getSharedPreferences("ruyiui_preference", Context.MODE_PRIVATE).edit().putString("refused_time", String.valueOf(System.currentTimeMillis())).commit();
					// The manual-update prompt is shown to every caller package except the one
					// named here; the cancel listener still runs in both cases.
					if (mCallerPackageName != null && !mCallerPackageName.equals("com.eldevan.newscenter")) {
						initPromptDialog();
					}
					// The external cancel listener is called only for forced updates.
					if (mCancelListener != null) {
						mCancelListener.onCancel();
					}
				}
			}
		});
		mConfirmDownloadDlg.display();
	}

	private void initPromptDialog() {
		mPromptDialog = new CommonConfirmDialog(mContext);
		mPromptDialog.setTitleTip(mTitle);
		mPromptDialog.setContent(R.string.manual_update);
		mPromptDialog.setBtnStr(R.string.OK);
		mPromptDialog.setOnConfirmListener(new CommonConfirmDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
			}
		});
		mPromptDialog.display();
	}

	public void show() {
		mDownCtrl = DownloadController.getInstance(mContext);
		// A non-null thread means a download for this package is already running, so the
		// confirmation step is skipped and only the progress view is reattached.
		DownloadController.WorkingThread workThread = mDownCtrl.isDownloading(mPackageName);
		if (workThread != null) {
			initProgressDialog();
			workThread.setProgressListener(mProgressListener);
		} else {
			initConfirmDialog();
		}
	}

	private ProgressBar mProgressBar;
	private TextView mCurrentProgress;
	private Button btn_stop_download, btn_hide_install_back, btn_hide_install;
	private LinearLayout.LayoutParams mParams;

	public void initProgressDialog() {
		// Any visible progress dialog is dismissed before a new one is built, so at most one stays
		// on screen.
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
		}
		mDownloadDialog = new AlertDialog.Builder(mContext).create();

		View myView = LayoutInflater.from(mContext).inflate(R.layout.common_download_dialog, null);
		TextView title = (TextView) myView.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontmanager.getDialogTitleSize());
		title.setText(mTitle);
		Button stop = (Button) myView.findViewById(R.id.btn_stop_download_back);
		stop.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontmanager.getDialogGeneralSize());
		TextView progress = (TextView) myView.findViewById(R.id.textView_progress);
		progress.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontmanager.getGeneralHintSize());
		FrameLayout hideBt = (FrameLayout) myView.findViewById(R.id.frame_download);
		mParams = (LinearLayout.LayoutParams) hideBt.getLayoutParams();
		mParams.height = HeightManager.getInstance(mContext).getButtonHeight();
		mParams.width = LinearLayout.LayoutParams.MATCH_PARENT;

		// Shown before setContentView for the same reason as any AlertDialog: showing it would
		// otherwise replace the custom view.
		mDownloadDialog.show();
		mDownloadDialog.setContentView(myView);
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mDownloadDialog.dismiss();
			}
		});

		mProgressBar = (ProgressBar) myView.findViewById(R.id.progressBar);
		mProgressBar.setProgress(0);
		mCurrentProgress = (TextView) myView.findViewById(R.id.textView_progress);
		mCurrentProgress.setText("0%");
		btn_stop_download = (Button) myView.findViewById(R.id.btn_stop_download);
		btn_hide_install_back = (Button) myView.findViewById(R.id.btn_hide_install_back);
		btn_hide_install = (Button) myView.findViewById(R.id.btn_hide_install);
		ViewManager.sMenuOptionActionH = ViewManager.getMenuOptionActionHeight(mContext);
		btn_hide_install.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontmanager.getDialogGeneralSize());
		btn_hide_install_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontmanager.getDialogGeneralSize());
		btn_stop_download.setOnClickListener(mStopDownloadListener);
		btn_hide_install.setOnClickListener(mHideListener);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = mDownloadDialog.getWindow().getAttributes();
		// The dialog spans the full screen width, with its height wrapping its content.
		lp.width = dm.widthPixels;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.y = dm.heightPixels - lp.height;
		mDownloadDialog.getWindow().setAttributes(lp);
	}

	// STATUS_FINISHED: finished, STATUS_DOWNLOADING: downloading, anything else closes the dialog
	private MyProgressListener mProgressListener = new MyProgressListener() {
		@Override
		public void onProgressChange(int status, int progress) {
			if (status == DownloadController.STATUS_FINISHED) {
				if (mDownloadDialog != null) {
					mDownloadDialog.dismiss();
				}
			} else if (status == DownloadController.STATUS_DOWNLOADING) {
				mCurrentProgress.setText(progress + "%");
				mProgressBar.setProgress(progress);
			} else {
				if (mDownloadDialog != null) {
					mDownloadDialog.dismiss();
				}
			}
		}
	};

	private View.OnClickListener mStopDownloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mDownCtrl != null) {
				// The download is paused rather than removed, so a later show() for the same
				// package can find it again through isDownloading.
				mDownCtrl.pauseDownloadThread(mPackageName);
				RuyiToast.show(mContext, R.string.downloadHasStopped);
				mDownloadDialog.dismiss();
			}
		}
	};

	private View.OnClickListener mHideListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mDownCtrl != null) {
				DownloadController.WorkingThread wt = mDownCtrl.isDownloading(mPackageName);
				if (wt != null) {
					// Detaching the listener lets the download go on in the background without
					// updating the dismissed dialog's views.
					wt.setProgressListener(null);
				}
				mDownloadDialog.dismiss();
			}
		}
	};

	private OnCancelListener mCancelListener;

	public interface OnCancelListener {

		public void onCancel();
	}

	public void setOnCancelListener(OnCancelListener listener) {
		mCancelListener = listener;
	}
}
