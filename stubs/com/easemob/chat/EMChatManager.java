// Stand-in for the easemob chat SDK: a small working chat kept in memory, no server. Login takes
// the account the app holds (any non-empty account and password), conversations are kept per
// logged-in account and peer, sent messages go into their conversation, and receiveMessage(...)
// takes an incoming message (a doctor's reply) and does what receiving does: it stores it, counts
// it unread, sends the new-message or cmd-message broadcast through the app Context, and posts a
// notification when no activity of the app is in front; disconnect(error) drops the connection as the
// chat server would, and the connection listeners hear it.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private static final String NOTIFICATION_CHANNEL = "chat_messages";
	private static final int NOTIFICATION_ID = 1001;

	private String currentUser;
	private String currentUserNick;
	/** Conversations by the account they belong to, then by peer. */
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private EMChatOptions chatOptions = new EMChatOptions();
	private int notifiedMessages;
	private final Set<String> notifiedFrom = new HashSet<String>();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	synchronized void reset() {
		currentUser = null;
		currentUserNick = null;
		conversations.clear();
		messages.clear();
		connectionListeners.clear();
		chatOptions = new EMChatOptions();
		notifiedMessages = 0;
		notifiedFrom.clear();
	}

	/** Logs in with the account the app holds: any non-empty account and password. */
	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.trim().length() == 0 || password == null || password.length() == 0) {
			if (callback != null) {
				callback.onError(-1, "account or password is empty");
			}
			return;
		}
		List<EMConnectionListener> listeners;
		synchronized (this) {
			currentUser = username;
			listeners = new ArrayList<EMConnectionListener>(connectionListeners);
		}
		if (callback != null) {
			callback.onSuccess();
		}
		for (EMConnectionListener listener : listeners) {
			listener.onConnected();
		}
	}

	public synchronized void logout() {
		currentUser = null;
		currentUserNick = null;
	}

	public void logout(EMCallBack callback) {
		logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The connection drops with the given error (-1023 account removed, -1014 logged in elsewhere): the listeners hear it. */
	public void disconnect(int error) {
		List<EMConnectionListener> listeners;
		synchronized (this) {
			currentUser = null;
			listeners = new ArrayList<EMConnectionListener>(connectionListeners);
		}
		for (EMConnectionListener listener : listeners) {
			listener.onDisconnected(error);
		}
	}

	public synchronized boolean isConnected() {
		return currentUser != null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized void updateCurrentUserNick(String nick) {
		currentUserNick = nick;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public synchronized EMChatOptions getChatOptions() {
		return chatOptions;
	}

	/** The conversations are in memory already: nothing to load. */
	public void loadAllConversations() {
	}

	/** The logged-in account's conversations by peer. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(table(currentUser));
	}

	/** The logged-in account's conversation with this peer, made empty when there is none. */
	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser, username);
	}

	public synchronized EMMessage getMessage(String msgId) {
		return msgId == null ? null : messages.get(msgId);
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation c : table(currentUser).values()) {
			count += c.getUnreadMsgCount();
		}
		return count;
	}

	public synchronized void resetAllUnreadMsgCount() {
		for (EMConversation c : table(currentUser).values()) {
			c.resetUnreadMsgCount();
		}
	}

	/**
	 * Keeps a message in its conversation without sending or broadcasting it; a received message
	 * counts as unread when unread is true.
	 */
	public synchronized void saveMessage(EMMessage message, boolean unread) {
		if (message.getMsgId() == null) {
			message.setMsgId(UUID.randomUUID().toString());
		}
		messages.put(message.getMsgId(), message);
		String owner;
		if (message.direct == EMMessage.Direct.SEND) {
			owner = message.getFrom();
		} else {
			owner = message.getChatType() == EMMessage.ChatType.Chat ? message.getTo() : currentUser;
		}
		if (owner == null) {
			owner = currentUser;
		}
		EMConversation c = conversation(owner, peer(message));
		c.addMessage(message);
		if (unread && message.direct == EMMessage.Direct.RECEIVE) {
			c.addUnread();
		}
	}

	/**
	 * Sends a message from the logged-in account to its receipt: it goes into the conversation with
	 * that peer (a cmd message into none) and succeeds when someone is logged in. Nothing leaves
	 * this process.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		boolean sent;
		synchronized (this) {
			message.direct = EMMessage.Direct.SEND;
			message.setFrom(currentUser);
			if (message.getMsgId() == null) {
				message.setMsgId(UUID.randomUUID().toString());
			}
			messages.put(message.getMsgId(), message);
			sent = currentUser != null && message.getTo() != null && message.getTo().length() > 0;
			message.status = sent ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
			if (message.getType() != EMMessage.Type.CMD) {
				conversation(currentUser, message.getTo()).addMessage(message);
			}
		}
		if (callback != null) {
			if (sent) {
				callback.onSuccess();
			} else {
				callback.onError(-2, "not logged in or no receipt");
			}
		}
	}

	/**
	 * Takes an incoming message (from a doctor, say: from = the doctor's account, to = this app's
	 * account or null for the logged-in one) and does what receiving does. A cmd message is not kept
	 * in a conversation: it is broadcast with the cmd-message action and the extras "msgid" and
	 * "message". Any other message goes into the conversation with its sender, counts as unread, is
	 * broadcast as an ordered broadcast with the new-message action and the extras "from", "msgid"
	 * and "type", and is notified when no activity of the app is in front. Messages for an account
	 * that is not logged in are kept for it and not broadcast.
	 */
	public void receiveMessage(EMMessage message) {
		boolean forCurrentUser;
		synchronized (this) {
			message.direct = EMMessage.Direct.RECEIVE;
			message.status = EMMessage.Status.SUCCESS;
			if (message.getMsgId() == null) {
				message.setMsgId(UUID.randomUUID().toString());
			}
			if (message.getTo() == null) {
				message.setTo(currentUser);
			}
			messages.put(message.getMsgId(), message);
			String owner = message.getChatType() == EMMessage.ChatType.Chat ? message.getTo() : currentUser;
			forCurrentUser = owner != null && owner.equals(currentUser);
			if (message.getType() != EMMessage.Type.CMD) {
				EMConversation c = conversation(owner, peer(message));
				c.addMessage(message);
				c.addUnread();
			}
		}
		Context context = EMChat.getInstance().getAppContext();
		if (!forCurrentUser || context == null) {
			return;
		}
		if (message.getType() == EMMessage.Type.CMD) {
			Intent intent = new Intent(getCmdMessageBroadcastAction());
			intent.setPackage(context.getPackageName());
			intent.putExtra("msgid", message.getMsgId());
			intent.putExtra("message", message);
			context.sendOrderedBroadcast(intent, null);
			return;
		}
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.setPackage(context.getPackageName());
		intent.putExtra("from", message.getFrom());
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("type", message.getType().ordinal());
		context.sendOrderedBroadcast(intent, null);
		if (!EMChat.getInstance().isAppInForeground() && getChatOptions().getShowNotificationInBackgroud()) {
			notifyMessage(context, message);
		}
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + packageName();
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg." + packageName();
	}

	/** An activity of the app is in front: the messages notified so far are seen. */
	public void activityResumed() {
		synchronized (this) {
			notifiedMessages = 0;
			notifiedFrom.clear();
		}
		Context context = EMChat.getInstance().getAppContext();
		if (context != null) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.cancel(NOTIFICATION_ID);
			}
		}
	}

	private void notifyMessage(Context context, EMMessage message) {
		int count;
		int fromCount;
		synchronized (this) {
			notifiedMessages++;
			notifiedFrom.add(message.getFrom());
			count = notifiedMessages;
			fromCount = notifiedFrom.size();
		}
		EMChatOptions options = getChatOptions();
		OnMessageNotifyListener texts = options.getNotifyListener();
		String text = null;
		String title = null;
		int icon = 0;
		if (texts != null) {
			text = count == 1 ? texts.onNewMessageNotify(message) : texts.onLatestMessageNotify(message, fromCount, count);
			title = texts.onSetNotificationTitle(message);
			icon = texts.onSetSmallIcon(message);
		}
		if (title == null) {
			title = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
		}
		if (text == null) {
			text = "收到" + count + "条新消息";
		}
		if (icon == 0) {
			icon = context.getApplicationInfo().icon;
		}
		Intent click = null;
		if (options.getOnNotificationClickListener() != null) {
			click = options.getOnNotificationClickListener().onNotificationClick(message);
		}
		if (click == null) {
			click = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setAutoCancel(true)
				.setWhen(message.getMsgTime());
		if (click != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, click,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(NOTIFICATION_ID, builder.build());
	}

	private String packageName() {
		Context context = EMChat.getInstance().getAppContext();
		return context == null ? "" : context.getPackageName();
	}

	/** The peer of a message: the receipt of a sent one, the sender of a received one, the group of a group one. */
	private static String peer(EMMessage message) {
		if (message.getChatType() == EMMessage.ChatType.GroupChat || message.direct == EMMessage.Direct.SEND) {
			return message.getTo();
		}
		return message.getFrom();
	}

	private Hashtable<String, EMConversation> table(String owner) {
		String key = owner == null ? "" : owner;
		Hashtable<String, EMConversation> t = conversations.get(key);
		if (t == null) {
			t = new Hashtable<String, EMConversation>();
			conversations.put(key, t);
		}
		return t;
	}

	private EMConversation conversation(String owner, String peer) {
		String key = peer == null ? "" : peer;
		Hashtable<String, EMConversation> t = table(owner);
		EMConversation c = t.get(key);
		if (c == null) {
			c = new EMConversation(key);
			t.put(key, c);
		}
		return c;
	}
}
