/*
 * Decides whether the app must or may upgrade by comparing a remote version string with the
 * installed one, then shows a dialog that cannot be dismissed. When the user confirms, it
 * downloads the APK in an AsyncTask and opens the package installer on it. All state is static:
 * tryUpgrade sets the activity, download URL, remote version, dialog builder and upgrade state, so
 * it must run before the click listener, download, updateUI or install touch them. The outcome is
 * also written to the "androidClient" preferences as is_force_software_update and
 * notify_on_new_version. A running download stops at its next read once isStop turns true.
 */
package com.garlalin.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.GarlalinApplication;
import com.garlalin.https.HttpsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.StringTokenizer;

public class ApplicationUpgradeHelper {
	/**
	 * Holds the result of compareSoftwareUpdate; the negative button reads it to choose between
	 * finishing the activity and just dismissing the dialog.
	 */
	private static int upgradeState;
	private static String mDownloadUrl;
	private static String mRemoteVersion;
	private static MainActivity activity;
	private static AlertDialog alertDialog;
	private static AlertDialog.Builder alertDialogBuilder;
	private static final int NO_UPDATE = 0;
	private static final int MUST_UPDATE = 1;
	private static final int NEED_UPDATE = 2;
	/**
	 * Set to true only by the task's onCancelled callbacks, and polled on every pass of the
	 * download and readAsFile loops.
	 */
	private static boolean isStop;

	public static void tryUpgrade(MainActivity myactivity, final String newVersion, String oldVersion, String url,
			final String description, Boolean is_force) {
		activity = myactivity;
		mRemoteVersion = newVersion;// 远程版本
		mDownloadUrl = url;

		// API 11 and above have the builder constructor that takes a theme, and THEME_HOLO_LIGHT.
		if (Build.VERSION.SDK_INT > 10) {
			alertDialogBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(activity);
		}
		alertDialogBuilder.setPositiveButton(R.string.ok, clickListener);
		// Returning true consumes every key, including Back, so together with setCancelable(false)
		// the user must press one of the buttons.
		alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		alertDialogBuilder.setCancelable(false);

		// Any value other than NEED_UPDATE or MUST_UPDATE falls to the default branch and shows no
		// dialog.
		upgradeState = compareSoftwareUpdate(newVersion, oldVersion, is_force);
		// 弹出版本更新提示
		switch (upgradeState) {
		case NEED_UPDATE:// 需要升级
			myactivity
					.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
					.edit()
					.putBoolean("notify_on_new_version", true)
					.commit();

			alertDialogBuilder.setNegativeButton(R.string.no_update, clickListener);
			// The message is composed and the dialog shown inside the posted runnable, so
			// alertDialog stays unset until that runnable runs.
			activity.post(new Runnable() {
				@Override
				public void run() {
					String msg = ApplicationUpgradeHelper.activity.getString(R.string.software_need_update_msg) + "\n\n升级改动：\n"+description;
					alertDialogBuilder.setMessage(msg);
					alertDialog = alertDialogBuilder.show();
				}
			});

			break;
		case MUST_UPDATE:// 必须升级

			// In the forced case the negative button is labelled exit, and clickListener finishes
			// the activity instead of dismissing.
			alertDialogBuilder.setNegativeButton(R.string.exit, clickListener);
			activity.post(new Runnable() {

				@Override
				public void run() {
					String msg = ApplicationUpgradeHelper.activity.getString(R.string.software_must_update_msg) + "\n\n升级改动：\n"+description;
					alertDialogBuilder.setMessage(msg);
					alertDialog = alertDialogBuilder.show();
				}
			});
			break;
		default:
			myactivity
					.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
					.edit()
					.putBoolean("notify_on_new_version", false)
					.commit();
			// 不升级
			break;
		}

	}

	/**
	 * 比较软件版本
	 * 
	 * @param newVersion
	 *            新版本
	 * @param oldVersion
	 *            旧版本
	 * @param is_force
	 *            是否强制更新
	 * @return 0.不升级；1.必须升级；2.可升级
	 */
	public static int compareSoftwareUpdate(String newVersion, String oldVersion, Boolean is_force) {
		// Example with is_force false: "2.0" against "1.9.9" has major 2 > 1, giving MUST_UPDATE.
		// "1.3" against "1.2.9" has equal majors and a full comparison of 1 > 0, giving
		// NEED_UPDATE. Either string empty gives NO_UPDATE. is_force is unboxed, so it must not be
		// null, and a non-numeric segment makes Integer.valueOf throw.
		int result = ApplicationUpgradeHelper.NO_UPDATE;

		if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(oldVersion)) {
			result = ApplicationUpgradeHelper.NO_UPDATE;
		} else if (is_force) {
			// 强制更新：版本号更高即必须升级
			if (compareVersionNum(newVersion, oldVersion) > 0) {
				result = ApplicationUpgradeHelper.MUST_UPDATE;
			} else {
				result = ApplicationUpgradeHelper.NO_UPDATE;
			}
		} else {
			// 主版本号更高时必须升级，相同时比较完整版本号
			int kevl_new = Integer.valueOf(newVersion.split("\\.")[0]);
			int kevl_old = Integer.valueOf(oldVersion.split("\\.")[0]);
			if (kevl_new > kevl_old) {
				result = ApplicationUpgradeHelper.MUST_UPDATE;
			} else if (kevl_new < kevl_old) {
				result = ApplicationUpgradeHelper.NO_UPDATE;
			} else {
				if (compareVersionNum(newVersion, oldVersion) > 0) {
					result = ApplicationUpgradeHelper.NEED_UPDATE;
				} else {
					result = ApplicationUpgradeHelper.NO_UPDATE;
				}
			}
		}
		// Every call overwrites the stored flag, so it always reflects the most recent comparison.
		if (result == ApplicationUpgradeHelper.MUST_UPDATE) {
			GarlalinApplication
					.getInstance()
					.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
					.edit()
					.putBoolean("is_force_software_update", true)
					.commit();
		} else {
			GarlalinApplication
					.getInstance()
					.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
					.edit()
					.putBoolean("is_force_software_update", false)
					.commit();
		}
		return result;
	}
	
	/**
	 * 逐段比较版本号，缺少的段按0处理
	 */
	private static int compareVersionNum(String a, String b) {
		// Segments are compared as integers, so "1.10" beats "1.9" (10 > 9), and "1.2" equals
		// "1.2.0" because the missing third segment counts as 0. The method returns at the first
		// segment that differs.
		StringTokenizer sa = new StringTokenizer(a, ".");
		StringTokenizer sb = new StringTokenizer(b, ".");
		while (sa.hasMoreTokens() || sb.hasMoreTokens()) {
			int x = sa.hasMoreTokens() ? Integer.valueOf(sa.nextToken()) : 0;
			int y = sb.hasMoreTokens() ? Integer.valueOf(sb.nextToken()) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	private static DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				ApplicationUpgradeHelper.download();
				// AlertDialog buttons dismiss the dialog after onClick, so the positive button is
				// hidden to block a second download, and updateUI shows the dialog again with a
				// progress text.
				ApplicationUpgradeHelper.alertDialog.getButton(which).setVisibility(View.GONE);
				updateUI();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				// Declining a forced update closes the activity; declining an optional one only
				// closes the dialog.
				if (upgradeState == ApplicationUpgradeHelper.MUST_UPDATE) {
					ApplicationUpgradeHelper.activity.finish();
				} else {
					dialog.dismiss();
				}
				break;
			}
		}
	};

	private static void updateUI() {
		activity.post(new Runnable() {
			@Override
			public void run() {
				if (!ApplicationUpgradeHelper.alertDialog.isShowing()) {
					ApplicationUpgradeHelper.alertDialog.show();
				}
				ApplicationUpgradeHelper.alertDialog.setMessage("下载中，请稍侯...");
			}
		});
	}

	private static void download() {
		final FileGuider guider = new FileGuider();
		guider.setSpace(FileGuider.StorageType.STORAGE_EXTERNAL);
		guider.setImmutable(true);
		// The file name embeds the remote version, for example "Garlalin_1.3.apk" for version
		// "1.3".
		String filename = "Garlalin_" + mRemoteVersion + ".apk";
		guider.setFileName(filename);
		guider.setMode(Context.MODE_PRIVATE);
		AsyncTask<FileGuider, Integer, String> asyncTask = new AsyncTask<FileGuider, Integer, String>() {
			@Override
			protected String doInBackground(FileGuider... params) {
				String path = null;
				FileGuider guider = params[0];
				try {
					HttpURLConnection conn = HttpsUtils.createHttpUrlRequest(mDownloadUrl, "GET");
					HttpsUtils.setClientHttpHead(conn,ApplicationUpgradeHelper.activity);
					conn.setRequestProperty("Accept", "application/octet-stream");
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);

					long len = conn.getContentLength();
					guider.setAvailableSize(len);
					FileOutputStream fos = FileService.openFileOutput(guider,
							ApplicationUpgradeHelper.activity.getCurrentActivity());
					InputStream is = conn.getInputStream();
					byte[] buf = new byte[bufferSize];
					int pos = 0;
					if (is != null && fos != null) {
						while (true) {
							int numread = is.read(buf);
							// Progress is published before the end-of-stream check, computed from
							// bytes written so far. With len 1,000,000 and pos 500,000 it reports
							// 50. The last call, after the final read, reports 100, which
							// dismisses the dialog.
							publishProgress((int) ((pos / (float) len) * 100));
							if (numread == -1 || isStop) {
								break;
							}
							fos.write(buf, 0, numread);
							pos += numread;
						}
					}
					if (fos != null) {
						fos.close();
					}
					// The path handed to install is built from the external storage root plus the
					// guider's file name.
					File file = new File(Environment.getExternalStorageDirectory(), guider.getFileName());
					// After a cancel, the partial file is removed; AsyncTask then calls
					// onCancelled instead of onPostExecute, so install is not reached.
					if (isStop) {
						file.delete();
					}
					path = file.getAbsolutePath();
				} catch (Exception ex) {
					activity.post(new Runnable() {
						@Override
						public void run() {
							ApplicationUpgradeHelper.alertDialog.setMessage("下载出错。请取消后重新尝试。");
						}
					});
					path = null;
				}
				return path;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only a non-blank path triggers the installer.
				if (result != null && !result.trim().equals("")) {
					install(result);
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				int value = values[0];
				// At 100% a visible dialog is closed; any other value re-shows the dialog if
				// needed and rewrites the percentage.
				if (value == 100 && ApplicationUpgradeHelper.alertDialog.isShowing()) {
					ApplicationUpgradeHelper.alertDialog.dismiss();
				} else {
					if (!ApplicationUpgradeHelper.alertDialog.isShowing()) {
						ApplicationUpgradeHelper.alertDialog.show();
					}
					String message = "下载中，请稍侯...\n已下载：" + value + "%";
					ApplicationUpgradeHelper.alertDialog.setMessage(message);
				}
			}

			@Override
			protected void onCancelled(String result) {
				super.onCancelled(result);
				isStop = true;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				isStop = true;
			}
		};
		asyncTask.execute(guider);
	}

	/**
	 * 16 KiB read buffer shared by the download task and readAsFile.
	 */
	private static int bufferSize = 16 * 1024;

	/**
	 * 读取服务端数据流，将数据写入到本地文件
	 * 
	 * @param is
	 *            服务端数据流
	 * @param fos
	 *            本地数据流
	 * @throws Exception
	 */
	public static void readAsFile(InputStream is, FileOutputStream fos) throws Exception {
		// Same copy loop as the download task, without progress; it closes fos but leaves is open
		// for the caller.
		byte[] buf = new byte[bufferSize];
		int pos = 0;
		if (is != null && fos != null) {
			while (true) {
				int numread = is.read(buf);
				if (numread == -1 || isStop) {
					break;
				}
				fos.write(buf, 0, numread);
				pos += numread;
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * The new-version notice flag is cleared before the installer is launched, and the
	 * forced-update flag is cleared after startActivity returns.
	 */
	private static void install(String path) {
		activity
				.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("notify_on_new_version", false)
				.commit();

		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file://" + path);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		activity.startActivity(intent);

		activity
				.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("is_force_software_update", false)
				.commit();
	}

}
