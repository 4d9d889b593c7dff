// Stand-in for the easemob chat SDK: gives the texts and icon of the notification that
// EMChatManager posts for a message arriving while no activity of the app is in front.
package com.easemob.chat;

public interface OnMessageNotifyListener {

	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messagesNum);

	String onSetNotificationTitle(EMMessage message);

	int onSetSmallIcon(EMMessage message);
}
