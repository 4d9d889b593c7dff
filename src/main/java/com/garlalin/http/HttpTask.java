/*
 * Runs one or more HttpSettings in sequence on a worker thread and posts each outcome to the main
 * thread through a Handler bound to the main looper. executes registers the task in the screen's
 * HttpState, shows the dialog and calls onStart; the worker then calls request and deliver for
 * each setting, and finish finally removes the dialog and the registration. The stop flag and the
 * live connection are shared between threads through volatile fields. JSON replies of successful
 * calls can be stored in JsonCache and are read back only when the server cannot be reached.
 */
package com.garlalin.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garlalin.ActivityHandlerInterface;
import com.garlalin.cache.JsonCache;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.https.HttpsUtils;
import com.garlalin.tool.IOUtil;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.LoadingProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 在后台线程发出 HttpSetting 的请求，在主线程回调 onStart、onProgress、onEnd 和 onError。
 * 请求带上用户的身份头（见 HttpsUtils.setTokenHead），身份取自构造时给的 ActivityHandlerInterface；
 * 给的 Context 不是 ActivityHandlerInterface 时不带身份头。
 * 回复为 JSON 对象时（无论 HTTP 状态）交给 onEnd；连接失败为 onError(101)；
 * HTTP 错误状态且回复不是 JSON 时为 onError(状态码)；成功状态而回复不是 JSON 时 onEnd 的 getJsonObject() 为 null。
 */
public abstract class HttpTask implements StopController {

	private final Context context;
	/**
	 * Supplies the identity headers and the HttpState. When it is null, no token is sent and the
	 * task is not registered anywhere.
	 */
	private final ActivityHandlerInterface handler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private boolean show_progressbar = false;
	private Dialog progressDialog;
	private HttpState httpState;

	/**
	 * Written by stop() on any thread and read by the worker loop and by every posted runnable.
	 */
	private volatile boolean stop = false;
	/**
	 * Set only while a request is in flight, so stop() can disconnect it from another thread. The
	 * blocked read then throws, but its error is never delivered because stop is already true.
	 */
	private volatile HttpURLConnection connection;

	public HttpTask(Context context) {
		this(context, context instanceof ActivityHandlerInterface ? (ActivityHandlerInterface) context : null);
	}

	public HttpTask(ActivityHandlerInterface handler) {
		// The dialog needs a Context, which here is the handler's current activity; a null handler
		// gives neither.
		this(handler != null ? handler.getCurrentActivity() : null, handler);
	}

	/**
	 * 既是 Activity 又是 ActivityHandlerInterface 的界面（如 BaseActivity 的子类）。
	 */
	public <T extends Activity & ActivityHandlerInterface> HttpTask(T activity) {
		this(activity, (ActivityHandlerInterface) activity);
	}

	private HttpTask(Context context, ActivityHandlerInterface handler) {
		this.context = context;
		this.handler = handler;
	}

	public abstract void onStart();

	public abstract void onProgress(int progress, int max);

	public abstract void onEnd(HttpResult httpResult);

	public abstract void onError(HttpError httpError);

	/**
	 * 为 true 时请求期间在界面上显示进度框。
	 */
	public void setShow_progressbar(boolean show_progressbar) {
		this.show_progressbar = show_progressbar;
	}

	public void execute(HttpSetting... settings) {
		executes(settings);
	}

	/**
	 * 依次发出各个请求，每个请求的结果各回调一次 onEnd 或 onError。
	 */
	public void executes(final HttpSetting... settings) {
		// Resetting the flag lets a stopped task object be executed again.
		stop = false;
		if (handler != null) {
			// The screen's existing HttpState is reused; one is created and attached only when the
			// screen has none. The task joins it before the worker starts, so a screen-wide stop
			// can reach it from the start.
			httpState = handler.getHttpState();
			if (httpState == null) {
				httpState = new HttpState();
				handler.AddHttpState(httpState);
			}
			httpState.add(this);
		}
		runOnMain(mainHandler, new Runnable() {
			@Override
			public void run() {
				if (stop) {
					return;
				}
				progressDialog = showProgress(context, show_progressbar);
				onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The stop flag is checked before each request, so the remaining settings are
				// skipped. Null entries are skipped too. With settings {a, null}, a is delivered
				// with last false, and the dialog stays until finish.
				int count = settings == null ? 0 : settings.length;
				for (int i = 0; i < count && !stop; i++) {
					if (settings[i] != null) {
						deliver(request(settings[i]), i == count - 1);
					}
				}
				// finish is posted after every deliver runnable, so in the main queue it runs
				// after them.
				runOnMain(mainHandler, new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		}, "HttpTask").start();
	}

	@Override
	public boolean isStop() {
		return stop;
	}

	/**
	 * 停止请求：断开连接，之后不再回调。
	 */
	@Override
	public void stop() {
		stop = true;
		// The field is copied to a local, because the worker may clear it between the null check
		// and disconnect.
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
		// finish may run twice, once here and once from the worker. This does no harm:
		// dismissProgress ignores null and removing an absent task changes nothing.
		runOnMain(mainHandler, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	private void deliver(final Object result, final boolean last) {
		runOnMain(mainHandler, new Runnable() {
			@Override
			public void run() {
				if (stop) {
					return;
				}
				// The dialog goes away before the last callback, so that callback may open new UI
				// without the dialog on top.
				if (last) {
					dismissProgress(progressDialog);
					progressDialog = null;
				}
				if (result instanceof HttpError) {
					onError((HttpError) result);
				} else {
					onEnd((HttpResult) result);
				}
			}
		});
	}

	private void finish() {
		dismissProgress(progressDialog);
		progressDialog = null;
		if (httpState != null) {
			httpState.remove(this);
		}
	}

	/**
	 * 在后台线程发出一个请求，返回 HttpResult 或 HttpError。
	 */
	private Object request(HttpSetting setting) {
		String url = setting.getFinalUrl();
		String method = setting.getMethod();
		// GET never sends a body, even when jsonParams is set.
		String body = "GET".equals(method) ? null : setting.getJsonParams();
		int cacheMode = setting.getCacheMode();
		String cacheKey = method + " " + url + (body == null ? "" : " " + body);
		HttpURLConnection conn = null;
		try {
			conn = HttpsUtils.createHttpUrlRequest(url, method);
			connection = conn;
			HttpsUtils.setTokenHead(conn, handler);
			conn.setRequestProperty("Accept", accept(setting.getType()));
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int status = conn.getResponseCode();
			// The total is -1 when the server gives no length; onProgress then receives -1 as max.
			final int total = conn.getContentLength();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] data = new byte[0];
			if (in != null) {
				// Each notification posts onProgress(available, total); posts that arrive after
				// stop are dropped.
				data = IOUtil.readAsBytes(in, new IOUtil.ProgressListener() {
					@Override
					public void notify(int delta, final int available) {
						runOnMain(mainHandler, new Runnable() {
							@Override
							public void run() {
								if (!stop) {
									onProgress(available, total);
								}
							}
						});
					}
				});
				in.close();
			}
			JSONObjectProxy json = null;
			// Only TYPE_JSON replies are parsed; image and file replies leave json null.
			if (setting.getType() == ConstHttpProp.TYPE_JSON) {
				json = parse(data);
			}
			// A 404 with an HTML body becomes HttpError(404, "HTTP 404"), while a 404 with a JSON
			// body becomes HttpResult(404, json) and goes to onEnd.
			if (json == null && status >= 400) {
				return new HttpError(status, "HTTP " + status);
			}
			// Caching needs all of these: a JSON body, status below 400, a caching mode and a
			// success value that passes isSuccess.
			if (json != null && status < 400 && cacheMode != ConstHttpProp.CACHE_MODE_NO && isSuccess(json)) {
				JsonCache.putJson(cacheKey, json);
			}
			return new HttpResult(status, json);
		} catch (IOException e) {
			// CACHE_MODE_ONLY_CACHE：请求总是发往服务器（调用方在刷新、删除后靠它取回新数据），
			// 只有连不上服务器时才用缓存里的回复作答
			if (setting.getType() == ConstHttpProp.TYPE_JSON && cacheMode == ConstHttpProp.CACHE_MODE_ONLY_CACHE) {
				JSONObjectProxy cached = JsonCache.getJson(cacheKey);
				if (cached != null) {
					return new HttpResult(HttpURLConnection.HTTP_OK, cached);
				}
			}
			// Any other connection or read failure, including a disconnect caused by stop, reports
			// code 101 with an empty message.
			return new HttpError(HttpError.NETWORK_ERROR, "");
		} catch (Exception e) {
			// Non-IO failures, such as TLS setup or runtime errors, also use 101 but carry the
			// exception text.
			return new HttpError(HttpError.NETWORK_ERROR, e.toString());
		} finally {
			// The field is cleared before disconnecting, so a later stop() never touches a
			// finished connection.
			connection = null;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String accept(int type) {
		if (type == ConstHttpProp.TYPE_IMAGE) {
			return "image/*";
		} else if (type == ConstHttpProp.TYPE_FILE) {
			return "application/octet-stream";
		}
		return "application/json";
	}

	/**
	 * 回复体不是 JSON 对象时返回 null。
	 */
	static JSONObjectProxy parse(byte[] data) {
		try {
			// The UnsupportedEncodingException from this constructor is an IOException, which is
			// why that catch exists. Trimming makes a blank body return null; a body that is not
			// an object, such as "[1]", fails in JSONObject and also returns null.
			String text = new String(data, "UTF-8").trim();
			if (text.length() == 0) {
				return null;
			}
			return new JSONObjectProxy(new JSONObject(text));
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 只缓存成功的回复（success 为 0 或没有 success），失败的回复不会顶替以后的数据。
	 */
	private static boolean isSuccess(JSONObjectProxy json) {
		// {"success":1} is not cached; {"success":0} and {"data":...} are.
		Integer success = json.getIntOrNull("success");
		return success == null || success == 0;
	}

	/** 在主线程执行（HttpMultiUploadFileTask 也用） */
	static void runOnMain(Handler mainHandler, Runnable runnable) {
		// On the main thread the runnable runs at once, so when executes is called there, onStart
		// finishes before executes returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	/** 请求期间的进度框；不需要或界面已不能显示窗口时为 null */
	static Dialog showProgress(Context context, boolean show_progressbar) {
		// Returns null when the context is not an Activity or is finishing, and when showing the
		// window throws.
		if (!show_progressbar || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return null;
		}
		try {
			Dialog progressDialog = LoadingProgressDialog.createDialog(context);
			progressDialog.show();
			return progressDialog;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static void dismissProgress(Dialog progressDialog) {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (RuntimeException e) {
				// 界面已关闭，进度框随之消失
			}
		}
	}
}
