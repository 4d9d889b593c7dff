/*
 * Shows the patient's consulting experts, each with its latest message, and opens a chat with the
 * expert whose row is tapped. Each time the screen resumes it reads the experts stored in the
 * local database and shows them directly if there are more than three. Otherwise, and on every
 * pull-to-refresh, it fetches the expert list from the server and replaces the stored list. It
 * then fetches last messages from the server and merges the newer ones into the database, then
 * merges the chat SDK's local conversations. Finally it reloads the adapter from the database. A
 * tap checks the user's chat credentials and logs into the chat service if needed before starting
 * ChatActivity.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ConsultingDoctorAdapter;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.MessageBodyInfo;
import com.garlalin.bean.MessageInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.log.Log;
import com.garlalin.tool.CommonUtils;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class MyConsultingActivity extends BaseActivity {

    private XListView mListView;
    private ConsultingDoctorAdapter doctorAdapter;
    /**
     * Loaded once in init and read later by the click listener and both merge steps. If it is
     * null, taps do nothing and every server message is matched to an expert by its sender.
     */
    private UserProfileInfo userInfo;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.my_consulting_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.all_messages);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This must run before initView so the user is known by the time rows can be clicked.
        userInfo = UserDBHelper.getUser(getCurrentActivity().getPatient_id(), getCurrentActivity());
        initView();
    }

    private void initView() {
        mListView = (XListView) findViewById(R.id.listview);
        doctorAdapter = new ConsultingDoctorAdapter(getCurrentActivity());
        mListView.setPullRefreshEnable(true);
        // Pull-to-refresh is on and paging is off, so onLoadMore below stays empty and only
        // onRefresh restarts the server fetch chain.
        mListView.setPullLoadEnable(false);
        mListView.setAdapter(doctorAdapter);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                updateDoctors();
            }

            @Override
            public void onLoadMore() {
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted from the list position to get the adapter index, because this
                // code treats the list as having one row ahead of the adapter's items.
                ExpertInfo doctor = doctorAdapter.getItem(position - 1);
                if (doctor != null && userInfo != null) {
                    // Both chat credentials must be non-null and non-blank after trimming. If
                    // either fails the test, a short toast is shown and no chat opens.
                    if (userInfo.getEasemob_account() != null && !userInfo.getEasemob_account().trim().equals("")
                            && userInfo.getEasemob_password() != null
                            && !userInfo.getEasemob_password().trim().equals("")) {
                        // With a live chat session the chat opens at once with the expert and
                        // chat_type 1. Unlike the login path, no avatar extra is added here.
                        if (EMChat.getInstance().isLoggedIn()) {
                            Intent intent = new Intent(getCurrentActivity(), ChatActivity.class);
                            intent.putExtra("expert", doctor);
                            intent.putExtra("chat_type", 1);
                            // CLEAR_TOP means that if a ChatActivity is already in the task, the
                            // activities above it are cleared rather than another copy being
                            // stacked.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            login_em(doctor);
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(), "咨询服务暂不可用", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Any current session is logged out first, so the login always uses this user's stored
     * credentials. The callback may arrive off the main thread, so the UI work is posted with
     * runOnUiThread.
     */
    private void login_em(final ExpertInfo expert) {
        if (EMChat.getInstance().isLoggedIn()) {
            EMChatManager.getInstance().logout();
        }
        EMChatManager.getInstance().login(userInfo.getEasemob_account(), userInfo.getEasemob_password(), new EMCallBack() {// 回调

                    @Override
                    public void onSuccess() {
                        // The activity may be gone when the login completes; in that case nothing
                        // is started.
                        if (getCurrentActivity() != null) {
                            getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The nickname is set before the chat opens, then the chat is
                                    // launched with the expert, the user's avatar URL and
                                    // chat_type 1.
                                    EMChatManager.getInstance().updateCurrentUserNick(userInfo.getNickname());
                                    Log.i("main", "登陆聊天服务器成功！");
                                    Intent intent = new Intent(getCurrentActivity(), ChatActivity.class);
                                    intent.putExtra("expert", expert);
                                    String my_avator = userInfo.getAvatar_url();
                                    intent.putExtra("my_remote_avator", my_avator);
                                    intent.putExtra("chat_type", 1);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(final int code, final String message) {
                    }
                });
    }

    /**
     * The refresh header is stamped with the current local time, then the list comes from the
     * cache or from the network.
     */
    private void setMessageList() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        String date = sDateFormat.format(new Date());
        mListView.setRefreshTime(date);
        List<ExpertInfo> experts = ExpertDBHelper.getExpertList(getPatientId(), getCurrentActivity());
        // The cache is used only when it holds more than three experts. For example, four cached
        // experts are shown at once, while three, zero or a null list trigger updateDoctors. When
        // the cache is used, no message merge runs.
        if (experts != null && experts.size() > 3) {
            doctorAdapter.setData(experts);
        } else {
            updateDoctors();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private String getPatientId() {
        return getCurrentActivity().getPatient_id();
    }

    public void refresh() {
        setMessageList();
    }

    /**
     * This is the first step of the chain updateDoctors → loadLastMessageInfo → updateMessage.
     * Each step starts only from the previous step's success callback.
     */
    private void updateDoctors() {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onError(HttpError httpError) {
                // Both list indicators are stopped whatever the error, so the pull header never
                // stays spinning.
                mListView.stopRefresh();
                mListView.stopLoadMore();
                // A toast is shown only for error code 101; any other error is silent.
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                mListView.stopRefresh();
                mListView.stopLoadMore();
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    // In these responses a success value of 0 marks a good result.
                    int success = jSONObjectProxy.getIntOrNull("success");
                    if (success == 0) {
                        JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            List<ExpertInfo> list = gson.fromJson(data.toString(), new TypeToken<List<ExpertInfo>>() {
                            }.getType());
                            // Only a non-empty list replaces the cache, deleting all stored
                            // experts and then inserting the new ones under this patient's id. An
                            // empty, unparsable or unsuccessful response keeps the old cache, and
                            // the adapter is not reloaded.
                            if (list != null && list.size() > 0) {
                                ExpertDBHelper.delAllExpert(getCurrentActivity());
                                ExpertDBHelper.insertOrUpdateExpert(list, getCurrentActivity().getPatient_id(),
                                        getCurrentActivity());
                                loadLastMessageInfo();
                            }
                        }
                    }
                }
            }

            @Override
            public void onStart() {
            }

        };
        // No progress bar is shown; the list's own refresh header is stopped in both callbacks
        // instead.
        httpTask.setShow_progressbar(false);

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/doctors/infolist_mixed_all_line");
        httpSetting.setUrl("https://work.clinic-service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    /**
     * 获取所有会话的最后一条消息
     */
    private void loadLastMessageInfo() {
        // The refresh indicators are not touched here because updateDoctors already stopped them
        // before this request was started.
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

                    int success = jSONObjectProxy.getIntOrNull("success");
                    // On an unsuccessful response this server text is shown as the toast.
                    String message = jSONObjectProxy.getStringOrNull("message");
                    if (success == 0) {
                        JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
                        if (data != null && data.length() > 0) {
                            Gson gson = new Gson();
                            List<MessageInfo> infos = null;
                            // A parse failure leaves infos null, which skips the merge, but
                            // updateMessage still runs below.
                            try {
                                infos = gson.fromJson(data.toString(), new TypeToken<List<MessageInfo>>() {
                                }.getType());
                            } catch (Exception e) {
                            }
                            if (infos != null && infos.size() > 0) {
                                for (MessageInfo info : infos) {
                                    // 查找本地对应的医生
                                    ExpertInfo expert;
                                    // This finds the other party: if this user sent the message,
                                    // the expert is the recipient; otherwise it is the sender. The
                                    // lookup is by chat account under this patient.
                                    if (userInfo != null && userInfo.getEasemob_account() != null
                                            && userInfo.getEasemob_account().equals(info.getFrom())) {
                                        expert = ExpertDBHelper.getExpert(getCurrentActivity().getPatient_id(),
                                                info.getTo(), getCurrentActivity());
                                    } else {
                                        expert = ExpertDBHelper.getExpert(getCurrentActivity().getPatient_id(),
                                                info.getFrom(), getCurrentActivity());
                                    }
                                    // Server timestamps are in seconds and are multiplied by 1000L
                                    // to compare with the stored milliseconds. For example,
                                    // 1,700,000,000 s becomes 1,700,000,000,000 ms. The L suffix
                                    // makes the product a long even if the timestamp is an int, so
                                    // it does not overflow. Only strictly newer messages replace
                                    // the stored one.
                                    if (expert != null) {
                                        // 检查信息是否比本地消息还新
                                        if (info.getTimestamp() * 1000L > expert.getLast_time()) {
                                            // 设置最后一条消息为远端的消息
                                            expert.setLast_time(info.getTimestamp() * 1000L);
                                            // Only the first body is used. Text shows its message,
                                            // while image and audio show a resource label, and
                                            // other types keep the old text. With no bodies, the
                                            // new time is set on the object but never saved.
                                            List<MessageBodyInfo> bodys = info.getBodies();
                                            if (bodys != null && bodys.size() > 0) {
                                                MessageBodyInfo body = bodys.get(0);
                                                if ("txt".equals(body.getType())) {
                                                    expert.setLastmessage(body.getMsg());
                                                } else if ("img".equals(body.getType())) {
                                                    expert.setLastmessage(getCurrentActivity().getResources()
                                                            .getString(com.garlalin.R.string.picture));
                                                } else if ("audio".equals(body.getType())) {
                                                    expert.setLastmessage(getCurrentActivity().getResources()
                                                            .getString(com.garlalin.R.string.voice));
                                                }
                                                ExpertDBHelper.updateExpertLastMessage(getCurrentActivity()
                                                        .getPatient_id(), expert, getCurrentActivity());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // This runs after any successful response, including one with empty data,
                        // so local conversations are always merged and the adapter reloaded.
                        updateMessage();
                    } else {
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onStart() {
            }

        };
        httpTask.setShow_progressbar(false);

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("messages");
        httpSetting.setUrl("https://work.clinic-service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    /**
     * This merges the chat SDK's local conversations into the stored experts, then reloads the
     * adapter. Unlike the server merge, it makes no timestamp comparison, so a matched
     * conversation's last message always overwrites the stored one.
     */
    private void updateMessage() {
        // Without a connection the merge is skipped, but the adapter is still reloaded from the
        // database.
        if (EMChatManager.getInstance().isConnected()) {
            Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
            Collection<EMConversation> con = conversations.values();
            for (EMConversation conversation : con) {
                // Conversations with no messages or a blank user name are skipped; the user name
                // is the expert's chat account.
                if (conversation.getMsgCount() > 0 && conversation.getUserName() != null
                        && !conversation.getUserName().trim().equals("")) {
                    String easemob_account = conversation.getUserName();
                    ExpertInfo expert = ExpertDBHelper.getExpert(getCurrentActivity().getPatient_id(),
                            easemob_account, getCurrentActivity());
                    if (expert != null) {
                        EMMessage lastMessage = conversation.getLastMessage();
                        if (lastMessage != null) {
                            expert.setLastmessage(CommonUtils.getMessageDigest(lastMessage, getCurrentActivity()));
                            expert.setLast_time(lastMessage.getMsgTime());

                            // Fail codes: 1 for a failed send, 2 for a send in progress, 0 for a
                            // sent message, and 3 for everything else, including all received
                            // messages.
                            if (lastMessage.direct == EMMessage.Direct.SEND
                                    && lastMessage.status == EMMessage.Status.FAIL) {
                                expert.setFail(1);
                            } else if (lastMessage.direct == EMMessage.Direct.SEND
                                    && lastMessage.status == EMMessage.Status.INPROGRESS) {
                                expert.setFail(2);
                            } else if (lastMessage.direct == EMMessage.Direct.SEND
                                    && lastMessage.status == EMMessage.Status.SUCCESS) {
                                expert.setFail(0);
                            } else {
                                expert.setFail(3);
                            }
                            // The unread count comes straight from the SDK conversation and is
                            // stored with the last message.
                            expert.setUnread(conversation.getUnreadMsgCount());
                            ExpertDBHelper.updateExpertLastMessage(getCurrentActivity().getPatient_id(), expert,
                                    getCurrentActivity());
                        }
                    }
                }
            }
        }
        // This reloads the adapter from the database after the merges above.
        doctorAdapter.setData(ExpertDBHelper.getExpertList(getPatientId(), getCurrentActivity()));
    }

}
