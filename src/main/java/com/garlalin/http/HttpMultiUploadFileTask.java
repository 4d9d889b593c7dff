/*
 * Builds the whole multipart body in memory, then streams it over one POST connection from a
 * worker thread. Progress and the result are posted to the main thread through one Handler.
 * executes shows the dialog and calls onStart on the main thread, then starts the worker, whose
 * upload returns the parsed reply or null. Every main-thread callback goes through the same
 * Handler queue, so onStart always comes before onProgress and onEnd. isStop and stop are left to
 * the subclass; isStop is polled between chunks and before each callback.
 */
package com.garlalin.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garlalin.ActivityHandlerInterface;
import com.garlalin.https.HttpsUtils;
import com.garlalin.tool.IOUtil;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.LoadingProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * 以 multipart/form-data 用 POST 上传文件和文字字段，带用户的身份头（context 为 ActivityHandlerInterface 时）。
 * 在后台线程上传，在主线程回调：onStart、onProgress(已发送字节, 总字节)、
 * 回复为 JSON 对象时 onEnd(该对象)；连接失败或回复不是 JSON 时先 onError() 再 onEnd(null)。
 * 上传中 isStop() 为 true 时中止，不再回调。
 */
public abstract class HttpMultiUploadFileTask implements StopController {
	/**
	 * The chunk size sets how often onProgress fires. A 40000-byte body is written as 16384, 16384
	 * and 7232 bytes, giving onProgress(16384, 40000), (32768, 40000) and (40000, 40000).
	 */
	private static final int BUFFER_SIZE = 16 * 1024;

	private final Context context;
	private final Map<String, String> headers;
	private final Map<String, String> params;
	private final Map<String, List<File>> files;
	private final boolean show_progressbar;
	/**
	 * Bound to the main looper, so posted callbacks run on the UI thread whichever thread posts
	 * them.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only read and written inside main-thread runnables, so it needs no synchronization.
	 */
	private Dialog progressDialog;

	/**
	 * @param params   文字字段，可为 null
	 * @param files    字段名到文件的对应，可为 null
	 * @param show_progressbar 上传期间是否显示进度框
	 */
	public HttpMultiUploadFileTask(Context context, Map<String, String> params, Map<String, List<File>> files,
			boolean show_progressbar) {
		this(context, null, params, files, show_progressbar);
	}

	/**
	 * @param headers 另加的请求头，可为 null
	 */
	public HttpMultiUploadFileTask(Context context, Map<String, String> headers, Map<String, String> params,
			Map<String, List<File>> files, boolean show_progressbar) {
		this.context = context;
		this.headers = headers;
		this.params = params;
		this.files = files;
		this.show_progressbar = show_progressbar;
	}

	public abstract void onStart();

	public abstract void onProgress(int progress, int max);

	public abstract void onEnd(JSONObjectProxy json);

	public abstract void onError();

	public void executes(final String url) {
		HttpTask.runOnMain(mainHandler, new Runnable() {
			@Override
			public void run() {
				// The dialog is shown before the worker starts, so the worker's final runnable
				// always finds it, or null, to dismiss.
				progressDialog = HttpTask.showProgress(context, show_progressbar);
				onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObjectProxy json = upload(url);
				HttpTask.runOnMain(mainHandler, new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed before the stop check, so a stopped upload still
						// removes it.
						HttpTask.dismissProgress(progressDialog);
						progressDialog = null;
						if (isStop()) {
							return;
						}
						// A null result gives two callbacks, onError() and then onEnd(null), so an
						// onEnd handler must accept null.
						if (json == null) {
							onError();
						}
						onEnd(json);
					}
				});
			}
		}, "HttpMultiUploadFileTask").start();
	}

	/**
	 * 在后台线程上传，返回回复的 JSON 对象；失败或中止时返回 null。
	 */
	private JSONObjectProxy upload(String url) {
		HttpURLConnection conn = null;
		try {
			String boundary = "----GarlalinBoundary" + System.currentTimeMillis();
			// The body is built before the connection opens, so a file that cannot be read fails
			// before any network traffic. Progress counts all body bytes, including part headers
			// and boundaries.
			byte[] body = buildBody(boundary);
			conn = HttpsUtils.createHttpUrlRequest(url, "POST");
			// The identity headers come only from a context that implements
			// ActivityHandlerInterface; any other context sends none.
			if (context instanceof ActivityHandlerInterface) {
				HttpsUtils.setTokenHead(conn, (ActivityHandlerInterface) context);
			}
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setDoOutput(true);
			// The exact length is known in advance, so the connection can stream without buffering
			// the body again.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			final int total = body.length;
			int sent = 0;
			while (sent < total) {
				// Stopping mid-upload returns null, but the posted result runnable then sees
				// isStop and skips onError and onEnd.
				if (isStop()) {
					return null;
				}
				int len = Math.min(BUFFER_SIZE, total - sent);
				out.write(body, sent, len);
				sent += len;
				final int progress = sent;
				HttpTask.runOnMain(mainHandler, new Runnable() {
					@Override
					public void run() {
						// Progress runnables may still be queued after stop; this check drops
						// them.
						if (!isStop()) {
							onProgress(progress, total);
						}
					}
				});
			}
			out.close();
			int status = conn.getResponseCode();
			// Error statuses are read from the error stream, so a JSON error body still reaches
			// onEnd. A non-JSON body parses to null and ends in onError.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return null;
			}
			byte[] data = IOUtil.readAsBytes(in, null);
			in.close();
			return HttpTask.parse(data);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private byte[] buildBody(String boundary) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Text parts come first, each value followed by CRLF; a null value is sent as an empty
		// field.
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				write(bos, "--" + boundary + "\r\n");
				write(bos, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n");
				write(bos, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
				write(bos, (param.getValue() == null ? "" : param.getValue()) + "\r\n");
			}
		}
		if (files != null) {
			for (Map.Entry<String, List<File>> field : files.entrySet()) {
				// A field mapped to null is skipped; an empty list adds no parts.
				if (field.getValue() == null) {
					continue;
				}
				for (File file : field.getValue()) {
					// The type is guessed from the file name's extension; when nothing is known,
					// application/octet-stream is sent.
					String type = URLConnection.guessContentTypeFromName(file.getName());
					write(bos, "--" + boundary + "\r\n");
					write(bos, "Content-Disposition: form-data; name=\"" + field.getKey() + "\"; filename=\""
							+ file.getName() + "\"\r\n");
					write(bos, "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
					InputStream in = new FileInputStream(file);
					try {
						bos.write(IOUtil.readAsBytes(in, null));
					} finally {
						in.close();
					}
					write(bos, "\r\n");
				}
			}
		}
		// The closing delimiter adds a trailing "--". With no params and no files, the body is
		// only this line.
		write(bos, "--" + boundary + "--\r\n");
		return bos.toByteArray();
	}

	private static void write(ByteArrayOutputStream bos, String text) throws IOException {
		bos.write(text.getBytes("UTF-8"));
	}
}
