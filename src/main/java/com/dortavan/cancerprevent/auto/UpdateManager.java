/*
 * Compares the installed app version with MyApplication.apk_version, downloads a package from the
 * given URL to cancer.apk in the external Download folder, and opens that file with the package
 * installer. Results from the constructor and the download thread reach the UpdateCallback only
 * through updateHandler, so callbacks run on the thread that created the manager. update() opens
 * whatever file is already at that path, so a download must complete first. cancelDownload stops
 * the download loop through the shared canceled flag.
 */
package com.dortavan.cancerprevent.auto;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dortavan.cancerprevent.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {

	/**
	 * Codes carried in msg.what from the constructor and the download thread to updateHandler.
	 */
	private final static int UPDATE_CHECKCOMPLETED = 1;// 检测完成
	private final static int UPDATE_DOWNLOADING = 2;// 下载中
	private final static int UPDATE_DOWNLOAD_ERROR = 3;// 下载错误
	private final static int UPDATE_DOWNLOAD_COMPLETED = 4;
	private final static int UPDATE_DOWNLOAD_CANCELED = 5;

	private String curVersion;// 当前版本
	private int curVersionCode;// 当前版本代码
	private String updateInfo;// 新版本信息
	/**
	 * Written by the download thread and read when a UPDATE_DOWNLOADING message is handled, so a
	 * callback may see a later value than the one current when the message was sent.
	 */
	private int progress;// 下载进度
	private Boolean hasNewVersion = false;// 是否检测到新版本
	private Context ctx;
	private UpdateCallback callback;
	/**
	 * Set by cancelDownload and checked once per pass of the download loop.
	 */
	private Boolean canceled;// 下载是否被取消
	private String url;
	private String savefolder = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Download/";

	public String getUpdateInfo() {
		return updateInfo;
	}

	public Boolean getHasNewVersion() {
		return hasNewVersion;
	}

	public void setHasNewVersion(Boolean hasNewVersion) {
		this.hasNewVersion = hasNewVersion;
	}

	/**
	 * Turns each message code into one UpdateCallback call; an error message carries the exception
	 * text in msg.obj.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CHECKCOMPLETED:
				callback.checkUpdateCompleted(hasNewVersion,MyApplication.apk_version);
				break;
			case UPDATE_DOWNLOADING:
				callback.downloadProgressChanged(progress);
				break;
			case UPDATE_DOWNLOAD_ERROR:
				callback.downloadCompleted(false, msg.obj.toString());
				break;
			case UPDATE_DOWNLOAD_COMPLETED:
				callback.downloadCompleted(true, "");
				break;
			case UPDATE_DOWNLOAD_CANCELED:
				callback.downloadCanceled();
				break;
			}
		}
	};

	public UpdateManager(Context context, UpdateCallback updateCallback, String url, boolean needUpdate) {
		this.ctx = context;
		this.callback = updateCallback;
		this.canceled = false;
		hasNewVersion = true;
		// The message is handled only after the constructor returns, so checkUpdateCompleted reads
		// hasNewVersion as the constructor leaves it: true when needUpdate is true, otherwise the
		// comparison result.
		updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
		this.url = url;
		if (!needUpdate) {
			getCurVersion();
			checkUpdate();
		}
	}

	/**
	 * Falls back to 1.0.0 and code 1 when the package manager cannot find this app's own package.
	 */
	private void getCurVersion() {
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			curVersion = pInfo.versionName;
			curVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			curVersion = "1.0.0";
			curVersionCode = 1;
		}
	}

	private void checkUpdate() {
		// 版本号按数字逐段比较(1.10 新于 1.9)
		String[] cur = curVersion.split("\\."), latest = MyApplication.apk_version.split("\\.");
		int diff = 0;
		// Each segment is stripped of non-digits and read with a leading 0, so a missing or empty
		// segment counts as 0, and the loop stops at the first unequal pair. Example: installed
		// 1.2 against latest 1.2.1 compares 1=1, 2=2, then 0<1, so diff is negative and a new
		// version is reported; a segment 2b reads as 2.
		for (int i = 0; diff == 0 && i < Math.max(cur.length, latest.length); i++) {
			diff = Long.compare(i < cur.length ? Long.parseLong("0" + cur[i].replaceAll("\\D", "")) : 0,
					i < latest.length ? Long.parseLong("0" + latest[i].replaceAll("\\D", "")) : 0);
		}
		if (diff < 0) {
			hasNewVersion = true;
		} else {
			hasNewVersion = false;
		}
	}
	public void update(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens cancer.apk from the download folder with the package-archive MIME type.
		intent.setDataAndType(Uri.fromFile(new File(savefolder, "cancer.apk")),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}
	public void downloadPackage() {
		new Thread() {
			public void run() {
				try {
					// The field is copied here because the next line declares a local url that
					// shadows it.
					String strU = url;
					String apkName = "cancer.apk";
					URL url = new URL(strU);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File apkFolder = new File(savefolder);
					if (!apkFolder.exists()) {
						apkFolder.mkdirs();
					}

					File ApkFile = new File(savefolder, apkName);
					// Any earlier download is deleted so the new package is written from the
					// start.
					if (ApkFile.exists()) {
						ApkFile.delete();
					}

					FileOutputStream fos = new FileOutputStream(ApkFile);

					int count = 0;
					byte[] buf = new byte[512];

					// Progress is sent before the end check, so the final read also produces a
					// progress message. Example: with length 2048 and 512-byte reads, count
					// reaches 2048 after four reads and progress is 100.
					do {
						int numread = is.read(buf);
						count += numread;
						progress = (int) (((float) count / length) * 100);

						updateHandler
								.sendMessage(updateHandler
										.obtainMessage(UPDATE_DOWNLOADING));

						// read returns -1 at end of stream, which ends the loop and reports
						// completion.
						if (numread <= 0) {
							updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!canceled);

					// A cancel is seen only after the current write finishes, and the partly
					// written file stays on disk.
					if (canceled)
						updateHandler
								.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// Both failure kinds pass the exception message through msg.obj to
					// downloadCompleted(false, ...).
					updateHandler.sendMessage(updateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				}
			};
		}.start();
	}

	public void cancelDownload() {
		canceled = true;
	}

	/**
	 * checkMsg receives the latest version string from MyApplication rather than a message text.
	 */
	public interface UpdateCallback {
		public void checkUpdateCompleted(Boolean hasUpdate,  CharSequence checkMsg);
		public void downloadProgressChanged(int progress);
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg);
		public void downloadCanceled();
	}
}
