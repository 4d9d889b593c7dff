// Stand-in for the QQ SDK: there is no QQ on this host. A share request is kept
// (getSharedBundles) and fails through the listener's onError; no share succeeds.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

	private static final List<Bundle> sharedBundles = new ArrayList<Bundle>();

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		// The context is ignored, and every call builds a new instance.
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		synchronized (Tencent.class) {
			sharedBundles.add(params);
		}
		if (listener != null) {
			listener.onError(new UiError(-1, "QQ is not installed", null));
		}
	}

	/** No QQ answer can come back: nothing is handled. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	/** The share requests handed to shareToQQ, oldest first. */
	public static synchronized List<Bundle> getSharedBundles() {
		return new ArrayList<Bundle>(sharedBundles);
	}
}
