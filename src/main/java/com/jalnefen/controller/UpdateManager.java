/*
 * Checks a server-side XML file for a newer version code and, when it finds one, offers to
 * download and install the APK it names. checkUpdate records today's date, reads the file on a
 * worker thread and posts the code back to the main thread. There onChecked chooses between a
 * failure toast, an offer dialog and an up-to-date toast. Accepting the offer opens a progress
 * dialog and downloads on another thread. The version name and url are kept in fields by the
 * check, so the download only works after a check that parsed the file. The volatile cancelUpdate
 * flag lets the dialog's cancel button stop the download loop.
 */
package com.jalnefen.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.jalnefen.R;
import com.jalnefen.config.Config;
import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;

import org.w3c.dom.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Checks Config.UPGRADE for a newer version and offers to download and install it.
 * The file has the form
 * &lt;update&gt;&lt;version&gt;CODE&lt;/version&gt;&lt;name&gt;NAME&lt;/name&gt;&lt;url&gt;APK URL&lt;/url&gt;&lt;/update&gt;,
 * CODE being compared with the installed versionCode.
 */
public class UpdateManager {
	private static final String LOG_TAG = UpdateManager.class.getSimpleName();
	/**
	 * Toast text for a failed check; it is shown only when showText is set.
	 */
	private static final String CHECK_FAILED = "检查更新失败，请稍后重试！";
	/**
	 * Toast text for a failed download; it is not shown when the user cancelled.
	 */
	private static final String DOWNLOAD_FAILED = "下载失败，请稍后重试！";

	private Context mContext;
	/** true: also say when the app is up to date or the check failed. */
	private boolean showText = false;
	/**
	 * Carries results and progress from the worker threads to the main thread, where dialogs and
	 * views must be touched.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by readServerVersion on the worker thread and read later by the dialogs and the
	 * download; null until a check has parsed the file.
	 */
	private String versionName;
	private String apkUrl;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Volatile because the cancel button sets it on the main thread while downloadApk reads it on
	 * its own thread between reads.
	 */
	private volatile boolean cancelUpdate = false;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
	}

	public void checkUpdate() {
		// Marks today as checked, so MainActivity checks once a day.
		MyApplication app = (MyApplication) mContext.getApplicationContext();
		// The date is stored before any network call, so a check that fails still counts as the
		// day's check.
		PreferencesUtils.putString(mContext, Config.UPDATE_DATE, app.getDate());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The blocking HTTP request runs off the main thread; -1 stands for any failure.
				final int serverCode = readServerVersion();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onChecked(serverCode);
					}
				});
			}
		}).start();
	}

	/** The version code Config.UPGRADE names, or -1 when it cannot be read. */
	private int readServerVersion() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Config.UPGRADE).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any reply other than 200 counts as a failed check, and no body is parsed.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				DLog.w(LOG_TAG, "HTTP " + conn.getResponseCode());
				return -1;
			}
			Document doc;
			try (InputStream in = conn.getInputStream()) {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
			versionName = text(doc, "name");
			apkUrl = text(doc, "url");
			// The version text is trimmed so whitespace around the number still parses. A
			// non-number, or a missing element, throws and ends in the catch with -1.
			return Integer.parseInt(text(doc, "version").trim());
		} catch (Exception e) {
			DLog.e(LOG_TAG, e.toString());
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String text(Document doc, String tag) {
		// Takes the first element with that tag anywhere in the document. With no such element,
		// item(0) is null and the call throws, which readServerVersion turns into -1.
		return doc.getElementsByTagName(tag).item(0).getTextContent();
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			DLog.e(LOG_TAG, e.toString());
			// Falls back to 0 when the package info can't be read, so any server code of 1 or more
			// then counts as newer.
			return 0;
		}
	}

	private void onChecked(int serverCode) {
		if (serverCode < 0) {
			if (showText) {
				JToast.show(mContext, CHECK_FAILED);
			}
		} else if (serverCode > getVersionCode()) {
			showNoticeDialog();
		} else if (showText) {
			JToast.show(mContext, mContext.getString(R.string.soft_update_no));
		}
	}

	private void showNoticeDialog() {
		// The message ends with the version name read from the file. The "later" button just
		// closes the dialog.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setMessage(mContext.getString(R.string.soft_update_info) + " " + versionName)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.soft_update_later, null)
				.show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		// Reset before each download, so a cancel from an earlier download doesn't stop this one
		// at once.
		cancelUpdate = false;
		// The dialog can't be closed with back or an outside touch. The cancel button, which sets
		// the flag the download loop checks, is the only way out.
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_updating)
				.setIcon(R.drawable.download_icon)
				.setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				})
				.setCancelable(false)
				.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = downloadApk();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed in every case. A null file after a cancel shows
						// nothing, because the user chose to stop.
						mDownloadDialog.dismiss();
						if (apk != null) {
							installApk(apk);
						} else if (!cancelUpdate) {
							JToast.show(mContext, DOWNLOAD_FAILED);
						}
					}
				});
			}
		}).start();
	}

	/** Downloads apkUrl into the app's external (else internal) cache dir; null if failed or cancelled. */
	private File downloadApk() {
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is the fallback.
		File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
		// The name carries the version name, e.g. version name 1.1 gives "update_1.1.apk";
		// downloading the same version again overwrites the file.
		File apk = new File(dir, "update_" + versionName + ".apk");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				DLog.w(LOG_TAG, "HTTP " + conn.getResponseCode() + " for " + apkUrl);
				return null;
			}
			final int length = conn.getContentLength();
			int count = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
				byte[] buf = new byte[8192];
				int n;
				// The flag is tested before each read, so a cancel stops the loop after at most
				// one more 8 KB buffer.
				while (!cancelUpdate && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					count += n;
					// getContentLength is -1 when the server sends no length; the bar then never
					// moves.
					if (length > 0) {
						// Computed in long so that count * 100 cannot overflow on large files. For
						// example, 3,000,000 of 12,000,000 bytes gives 25.
						final int progress = (int) (count * 100L / length);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgress.setProgress(progress);
							}
						});
					}
				}
			}
			// A cancelled download leaves a partial file, which is deleted so it is never offered
			// for install.
			if (cancelUpdate) {
				apk.delete();
				return null;
			}
			return apk;
		} catch (Exception e) {
			DLog.e(LOG_TAG, e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Starting an activity from a context that is not an activity needs NEW_TASK, and mContext
		// may be any context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
