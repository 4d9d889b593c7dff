// Stand-in for the easemob chat SDK: chat options: whether a message arriving in the background is
// notified, and the listeners that give the notification's texts and the Intent its tap opens.
package com.easemob.chat;

public class EMChatOptions {

	private boolean showNotificationInBackground = true;
	private OnMessageNotifyListener notifyListener;
	private OnNotificationClickListener notificationClickListener;

	public void setShowNotificationInBackgroud(boolean show) {
		this.showNotificationInBackground = show;
	}

	public boolean getShowNotificationInBackgroud() {
		return showNotificationInBackground;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		this.notifyListener = listener;
	}

	public OnMessageNotifyListener getNotifyListener() {
		return notifyListener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		this.notificationClickListener = listener;
	}

	public OnNotificationClickListener getOnNotificationClickListener() {
		return notificationClickListener;
	}
}
