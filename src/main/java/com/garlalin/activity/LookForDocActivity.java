/*
 * Runs the "find a doctor" screen. Three entry views open the area, department and keyword search
 * screens. A paged list shows top-rated doctors fetched from the server. The page counter
 * current_page is shared between onRefresh, onLoadMore and the async callbacks. It is advanced
 * before a request and rolled back by restorePage when that request fails, so a retry asks for the
 * same page. updateMessage copies each chat conversation's last message, send status and unread
 * count into the matching locally stored expert record.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ThreeDoctorAdapter;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.FamousDoctor;
import com.garlalin.bean.MultiplyDoctor;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.CommonUtils;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.Hashtable;
import java.util.List;

/**
 * 找医生：名医列表及按地区、科室搜索入口
 *
 */
public class LookForDocActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private XListView listview_three;
	private ThreeDoctorAdapter adapter;
	
	/**
	 * current_page is 1-based. A response holding at least page_size (9) doctors is taken to mean
	 * more pages may follow.
	 */
	private int current_page = 1, page_size = 9;
	private LinearLayout search_in_area, search_in_department;
	private TextView search_doctor;
	
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.look_for_doctor_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.look_for_doctor);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initView();
		loadData(true);
	}
	private void initView(){
		search_doctor = (TextView) findViewById(R.id.search_doctor);
		search_in_area = (LinearLayout) findViewById(R.id.search_in_area);
		search_in_department = (LinearLayout) findViewById(R.id.search_in_department);
		
		search_in_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						AreaSearchActivity.class);
				startActivity(intent);
			}
		});
		
		search_in_department.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						DepartmentHomeActivity.class);
				startActivity(intent);				
			}
		});
		
		search_doctor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						SearchHomeActivity.class);
				startActivity(intent);				
			}
		});
		
		listview_three = (XListView)findViewById(R.id.listview_three);
		// Both pull gestures start disabled. Load-more is switched on only after a response
		// returns a full page.
		listview_three.setPullLoadEnable(false);
		listview_three.setPullRefreshEnable(false);
		
		adapter = new ThreeDoctorAdapter(getCurrentActivity());
		listview_three.setAdapter(adapter);
		
		// This listener routes the list's pull gestures to onRefresh and onLoadMore below.
		listview_three.setXListViewListener(this);
	}
	
	public void updateMessage() {
        // Runs only while the chat connection is up. It skips conversations with no messages or a
        // blank user name, and conversations whose account has no local expert record.
        if (EMChatManager.getInstance().isConnected()) {
            Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getMsgCount() > 0 && 
                		conversation.getUserName() != null && 
                		!conversation.getUserName().trim().equals("")) {
                	String easemob_account = conversation.getUserName();
                	ExpertInfo expert = ExpertDBHelper.getExpert(getPatient_id(), easemob_account, getCurrentActivity());
                	if (expert != null) {
                		EMMessage message = conversation.getLastMessage();
                		expert.setLastmessage(CommonUtils.getMessageDigest(message, getCurrentActivity()));
                		expert.setLast_time(message.getMsgTime());
                		// 最后一条消息状态：1 失败，2 发送中，0 成功，3 其他
                		if (message.direct == EMMessage.Direct.SEND && message.status == EMMessage.Status.FAIL) {
                        	expert.setFail(1);
                        } else if (message.direct == EMMessage.Direct.SEND && message.status == EMMessage.Status.INPROGRESS) {
                        	expert.setFail(2);
                        } else if (message.direct == EMMessage.Direct.SEND && message.status == EMMessage.Status.SUCCESS) {
                        	expert.setFail(0);
                        } else {
                        	expert.setFail(3);
                        }
                		expert.setUnread(conversation.getUnreadMsgCount());
                		ExpertDBHelper.updateExpertLastMessage(getPatient_id(), expert, getCurrentActivity());
                	} else {
                		if ("admin".equals(easemob_account)) {
                			ExpertInfo admin = new ExpertInfo();
                			admin.setName("系统消息");
                		}
                	}
                }
            }
        }
    }
	@Override
	public void onRefresh() {
		// Resetting to page 1 makes onEnd replace the adapter contents instead of appending.
		current_page = 1;
		loadData(true);
	}
	@Override
	public void onLoadMore() {
		// The counter moves forward before the request. restorePage undoes this if the request
		// fails.
		current_page++;
		loadData(false);
	}
	private void loadData(boolean show_progressbar) {
		
		// The page number is captured at request time, so a late callback can check whether
		// current_page has changed since.
		final int requested_page = current_page;
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			
			@Override
			public void onStart() {
				
			}

			@Override
			public void onProgress(int current, int total) {
				
			}

			@Override
			public void onError(HttpError error) {
				// stopLoadMore is called in both callbacks so the list footer leaves its loading
				// state on success or failure.
				listview_three.stopLoadMore();
				restorePage(requested_page);
				if (error != null) {
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onEnd(HttpResult result) {
				listview_three.stopLoadMore();
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy data = json.getJSONArrayOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							List<FamousDoctor> new_datas = gson.fromJson(
									data.toString(),
									new TypeToken<List<FamousDoctor>>() {}.getType());
							
							// Example: 9 doctors returned equals page_size, so load-more is
							// enabled. 4 doctors means the last page, so it is disabled.
							if (new_datas.size() >= page_size) {
								listview_three.setPullLoadEnable(true);
							} else {
								listview_three.setPullLoadEnable(false);
							}
							
							// Page 1 replaces the list and later pages append. Both are first
							// converted with MultiplyDoctor.tolist.
							if (current_page == 1) {
								adapter.setData(MultiplyDoctor.tolist(new_datas));
							} else {
								adapter.addData(MultiplyDoctor.tolist(new_datas));
							}
						}
					} else {
						restorePage(requested_page);
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				} else {
					restorePage(requested_page);
				}
			}
		};
		HttpSetting setting = new HttpSetting();
		// Paging travels in the function id. For example, page 2 gives
		// "doctors/firstrate?page=2&size=9".
		setting.setFunctionId(
				"doctors/firstrate"+"?page="+ current_page+"&size="+page_size);
		setting.setUrl("https://work.health.example/api/v4/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		// The initial load and refreshes pass true. Load-more passes false so paging shows no
		// progress bar.
		httpTask.setShow_progressbar(show_progressbar);
		httpTask.execute(setting);
	}
	/**
	 * Steps back one page only if this request was for page 2 or later and no refresh or newer
	 * load has moved the counter. Example: requested 2 and current 2 become 1, so the next
	 * onLoadMore asks for page 2 again. Page 1 is never decremented.
	 */
	private void restorePage(int requested_page) {
		if (requested_page > 1 && current_page == requested_page) {
			current_page--;
		}
	}

}
