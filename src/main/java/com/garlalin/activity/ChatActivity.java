/*
 * Chat screen for one doctor. Messages come from the chat SDK's local conversation, and refresh()
 * reloads them all, marks them read and scrolls to the end. send() addresses each message to the
 * doctor's chat account and refreshes on the main thread when the SDK reports success or failure.
 * New-message broadcasts are received at priority 2 and consumed only for this doctor's account.
 * When the SDK isn't logged in, init first logs in with the local user's stored chat credentials,
 * then sends the opening messages and loads the list.
 */
package com.garlalin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.easemob.util.ImageUtils;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.database.UserDBHelper;
import com.garlalin.tool.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 与医生的图文咨询（环信会话）：显示会话消息，发送文字和图片，进入即标为已读。
 * 调用方传 "expert"（ExpertInfo），可带 "my_remote_avator"（自己的头像）、"chat_type"，
 * 咨询模板页另带 "content"、"pic_paths"（逗号分隔的图片路径）、"profile_desc" 作为开场消息发出，
 * 以及 "end_time"（咨询截止时间，秒）。
 * MainActivity 读 activityInstance 判断新消息是否属于正在打开的会话，会话结束时调用 refresh()。
 */
public class ChatActivity extends BaseActivity {

	/** 正在显示的聊天页面，没有时为 null */
	public static ChatActivity activityInstance;

	/**
	 * Request code for SelectPicActivity; its "photo_path" result is sent as an image.
	 */
	private static final int TO_SELECT_PHOTO = 3;
	/** 两条消息相隔超过这个时间（毫秒）才再显示时间 */
	private static final long TIME_GAP = 5 * 60 * 1000;

	/**
	 * Null when the caller passed no "expert"; refresh and send then return at once, so the screen
	 * stays empty.
	 */
	private ExpertInfo expert;
	/**
	 * Falls back to the local user's avatar when the intent has none.
	 */
	private String my_avator;
	/**
	 * Deadline in seconds; 0 or less means no deadline.
	 */
	private long end_time;

	private ListView chat_list;
	private EditText chat_input;
	private Button chat_send;
	private Button chat_pic;
	private TextView chat_end_tip;
	private MessageAdapter adapter;

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// MainActivity 只把属于打开的会话的消息传下来
			String from = intent.getStringExtra("from");
			// Broadcasts from other senders pass on untouched to lower-priority receivers.
			if (expert != null && from != null && from.equals(expert.getEasemob_account())) {
				// Consuming the broadcast keeps lower-priority receivers from handling a message
				// already shown here.
				abortBroadcast();
				refresh();
			}
		}
	};

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.chat_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Set here and again in onResume, so when two chat screens exist the one in front is the
		// one MainActivity sees.
		activityInstance = this;
		Intent intent = getIntent();
		expert = intent.getParcelableExtra("expert");
		my_avator = intent.getStringExtra("my_remote_avator");
		end_time = intent.getLongExtra("end_time", 0);
		if (StringUtils.isEmpty(my_avator)) {
			UserProfileInfo user = UserDBHelper.getUser(getPatient_id(), this);
			if (user != null) {
				my_avator = user.getAvatar_url();
			}
		}

		// Falls back to a generic title when there is no expert name.
		setTitleText(expert != null && expert.getName() != null ? expert.getName() : "图文咨询");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		chat_end_tip = (TextView) findViewById(R.id.chat_end_tip);
		chat_list = (ListView) findViewById(R.id.chat_list);
		chat_input = (EditText) findViewById(R.id.chat_input);
		chat_send = (Button) findViewById(R.id.chat_send);
		chat_pic = (Button) findViewById(R.id.chat_pic);
		adapter = new MessageAdapter();
		chat_list.setAdapter(adapter);
		chat_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = chat_input.getText().toString().trim();
				// Blank input sends nothing and leaves the box as it is.
				if (text.length() == 0) {
					return;
				}
				// Cleared before sending, so the box is empty while the send is pending.
				chat_input.setText("");
				sendText(text);
			}
		});
		chat_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getCurrentActivity(), SelectPicActivity.class), TO_SELECT_PHOTO);
			}
		});

		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// 低于 MainActivity 的接收者（3），在它之后收到
		filter.setPriority(2);
		// From API 33 the receiver is registered as not exported, so only this app's broadcasts
		// reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(msgReceiver, filter);
		}

		// 开场消息只在第一次打开时发出
		final boolean sendOpening = savedInstanceState == null;
		login(new Runnable() {
			@Override
			public void run() {
				if (sendOpening) {
					sendOpeningMessages();
				}
				// refresh runs after the sends have started.
				refresh();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityInstance = this;
		// Reloading on resume marks messages that arrived while away as read.
		refresh();
	}

	@Override
	protected void onDestroy() {
		// Only clears the static reference if a newer chat screen hasn't replaced it.
		if (activityInstance == this) {
			activityInstance = null;
		}
		// Matches the registration in init.
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	public ExpertInfo getExpert() {
		return expert;
	}

	/** 重新读出会话消息并标为已读 */
	public void refresh() {
		if (expert == null) {
			return;
		}
		EMConversation conversation = EMChatManager.getInstance().getConversation(expert.getEasemob_account());
		// Reset before reading, so the SDK's unread totals used for tab badges no longer count
		// this conversation.
		conversation.resetUnreadMsgCount();
		adapter.setData(conversation.getAllMessages());
		if (adapter.getCount() > 0) {
			// Jumps to the last message after every reload.
			chat_list.setSelection(adapter.getCount() - 1);
		}
		updateEndState();
	}

	/** 有截止时间时显示它，过了截止时间不能再发消息 */
	private void updateEndState() {
		if (end_time <= 0) {
			chat_end_tip.setVisibility(View.GONE);
			return;
		}
		chat_end_tip.setVisibility(View.VISIBLE);
		// Compares whole seconds with end_time; for example, with end_time 1000, a clock of
		// 999,999 ms gives 999 (still open) and 1,000,000 ms gives 1000 (ended).
		boolean ended = System.currentTimeMillis() / 1000 >= end_time;
		if (ended) {
			chat_end_tip.setText("本次咨询已结束");
		} else {
			chat_end_tip.setText("本次咨询截止到"
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(end_time * 1000)));
		}
		// Checked on each refresh, so the inputs are switched off at the next reload after the
		// deadline, not at the deadline itself.
		chat_input.setEnabled(!ended);
		chat_send.setEnabled(!ended);
		chat_pic.setEnabled(!ended);
	}

	/** 未登录聊天时用本地用户的环信账号登录，然后执行 task */
	private void login(final Runnable task) {
		UserProfileInfo user = UserDBHelper.getUser(getPatient_id(), this);
		// Without a local user no login is tried and the task runs anyway.
		if (EMChat.getInstance().isLoggedIn() || user == null) {
			task.run();
			return;
		}
		EMChatManager.getInstance().login(user.getEasemob_account(), user.getEasemob_password(), new EMCallBack() {
			@Override
			public void onSuccess() {
				// Login callbacks can arrive off the main thread; post moves the task there. The
				// error path also runs it, so local messages still load.
				post(task);
			}

			@Override
			public void onError(int code, String message) {
				post(task);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** 咨询模板页填的病情描述和图片 */
	private void sendOpeningMessages() {
		Intent intent = getIntent();
		String profile_desc = intent.getStringExtra("profile_desc");
		String content = intent.getStringExtra("content");
		String pic_paths = intent.getStringExtra("pic_paths");
		StringBuilder text = new StringBuilder();
		// The profile description comes first and the content follows on a new line; for example,
		// "desc" and "pain" become one message "desc\npain".
		if (!StringUtils.isEmpty(profile_desc)) {
			text.append(profile_desc);
		}
		if (!StringUtils.isEmpty(content)) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(content);
		}
		if (text.length() > 0) {
			sendText(text.toString());
		}
		// Each non-blank comma-separated path becomes its own image message, sent after the text;
		// for example, "a.jpg, ,b.jpg" sends a.jpg and b.jpg.
		if (!StringUtils.isEmpty(pic_paths)) {
			for (String path : pic_paths.split(",")) {
				if (path.trim().length() > 0) {
					sendImage(path.trim());
				}
			}
		}
	}

	private void sendText(String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		send(message);
	}

	private void sendImage(String path) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.addBody(new ImageMessageBody(new File(path)));
		send(message);
	}

	private void send(EMMessage message) {
		if (expert == null) {
			return;
		}
		// Sets the recipient to the doctor's chat account.
		message.setReceipt(expert.getEasemob_account());
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Both callbacks refresh on the main thread, so the list shows the sent message or
				// its failed marker.
				post(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getCurrentActivity(), "消息发送失败", Toast.LENGTH_SHORT).show();
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignored when the picker was cancelled or returned no data.
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO && data != null) {
			String path = data.getStringExtra("photo_path");
			if (path != null) {
				sendImage(path);
			}
		}
	}

	/** 会话消息：左边是医生发来的，右边是自己发的 */
	private class MessageAdapter extends BaseAdapter {

		private List<EMMessage> data = new ArrayList<EMMessage>();

		void setData(List<EMMessage> messages) {
			// A null list becomes empty, so getCount never fails.
			data = messages != null ? messages : new ArrayList<EMMessage>();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused, so every branch below sets both sides' visibility and a
				// recycled row doesn't keep the last message's layout.
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_message_item_layout,
						parent, false);
			}
			EMMessage message = data.get(position);
			TextView msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			// The time shows on the first row and when the gap to the previous message is over
			// five minutes: 10:00 then 10:06 shows it, 10:00 then 10:04 or exactly 10:05 hides it.
			if (position == 0 || message.getMsgTime() - data.get(position - 1).getMsgTime() > TIME_GAP) {
				msg_time.setVisibility(View.VISIBLE);
				msg_time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			} else {
				msg_time.setVisibility(View.GONE);
			}
			// Sent messages use the right-hand views; received ones use the left.
			boolean send = message.direct == EMMessage.Direct.SEND;
			convertView.findViewById(R.id.left_layout).setVisibility(send ? View.GONE : View.VISIBLE);
			convertView.findViewById(R.id.right_layout).setVisibility(send ? View.VISIBLE : View.GONE);
			ImageView avatar = (ImageView) convertView.findViewById(send ? R.id.right_avatar : R.id.left_avatar);
			TextView text = (TextView) convertView.findViewById(send ? R.id.right_text : R.id.left_text);
			ImageView image = (ImageView) convertView.findViewById(send ? R.id.right_image : R.id.left_image);
			Glide.with(ChatActivity.this).load(send ? my_avator : (expert != null ? expert.getAvatar_url() : null))
					.placeholder(R.drawable.default_user_photo).into(avatar);
			if (send) {
				((TextView) convertView.findViewById(R.id.right_status))
						.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			}
			if (message.getType() == EMMessage.Type.IMAGE && message.getBody() instanceof ImageMessageBody) {
				text.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				ImageMessageBody body = (ImageMessageBody) message.getBody();
				// The local file is decoded at 120x120 first; if there is none or decoding returns
				// null, Glide loads the thumbnail URL, or the remote URL when there is no
				// thumbnail.
				Bitmap bitmap = body.getLocalUrl() != null ? ImageUtils.decodeScaleImage(body.getLocalUrl(), 120, 120)
						: null;
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				} else {
					String url = body.getThumbnailUrl() != null ? body.getThumbnailUrl() : body.getRemoteUrl();
					Glide.with(ChatActivity.this).load(url).placeholder(R.drawable.default_image).into(image);
				}
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getCurrentActivity(), ShowChatGalleryActivity.class);
						intent.putExtra("user_name", expert.getEasemob_account());
						// The gallery gets the doctor's chat account and this row's position in
						// the conversation list.
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});
			} else {
				image.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				// Bodies that are neither image nor text show an empty bubble.
				text.setText(message.getBody() instanceof TextMessageBody
						? ((TextMessageBody) message.getBody()).getMessage() : "");
			}
			return convertView;
		}
	}
}
