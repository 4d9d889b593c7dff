// Stand-in for the easemob chat SDK: the chat entry point. It keeps the app Context that the
// in-memory chat (EMChatManager) broadcasts through and counts the app's resumed activities, so a
// message arriving while none is in front gets a notification. There is no chat server.
package com.easemob.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class EMChat {

	private static final EMChat instance = new EMChat();

	private Context appContext;
	private boolean debugMode;
	private boolean appInited;
	private int resumedActivities;

	private EMChat() {
	}

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * Takes the app's Context. A new app (another Application than before) starts with an empty
	 * chat: no one logged in, no conversations, no listeners.
	 */
	public synchronized void init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (app == appContext) {
			return;
		}
		appContext = app;
		appInited = false;
		resumedActivities = 0;
		EMChatManager.getInstance().reset();
		if (app instanceof Application) {
			((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityResumed(Activity activity) {
					synchronized (EMChat.this) {
						resumedActivities++;
					}
				}

				@Override
				public void onActivityPaused(Activity activity) {
					synchronized (EMChat.this) {
						resumedActivities--;
					}
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}

				@Override
				public void onActivityStarted(Activity activity) {
				}

				@Override
				public void onActivityStopped(Activity activity) {
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
				}
			});
		}
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/** The app tells that its screens are ready for the chat broadcasts. */
	public void setAppInited() {
		appInited = true;
	}

	/** The app Context given to init, or null before it. */
	public synchronized Context getAppContext() {
		return appContext;
	}

	synchronized boolean isAppInForeground() {
		return resumedActivities > 0;
	}
}
