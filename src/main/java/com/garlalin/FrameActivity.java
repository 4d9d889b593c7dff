/*
 * Bottom-tab shell. Subclasses call addTab once per tab in display order, then commit to show the
 * starting tab. showTab hides the previous fragment and shows or adds the new one, so every added
 * fragment stays alive. Badges are set from outside through the update methods, which read the
 * chat SDK's unread counts and the local tip table. onCreate sends users without a patient id or
 * token to the login page.
 */
package com.garlalin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.garlalin.activity.LoginActivity;
import com.garlalin.bean.TipInfo;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.TipDBHelper;
import com.garlalin.tool.CommonUtils;
import com.garlalin.fragment.MyDoctorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航的主框架：每个按钮切换一个 Fragment，按钮上显示未读消息和新测量值的角标
 */
public class FrameActivity extends BaseActivity {

	/** 消息角标所在的导航按钮 */
	private static final int TAB_MESSAGE = 0;
	/** 测量角标所在的导航按钮（第二个业务页：健康中心） */
	private static final int TAB_MEASURE = 2;

	/**
	 * Parallel lists: entry i of styles, actions, badges, icons and titles all belong to tab i,
	 * and only addTab fills them, all together.
	 */
	private final List<ButtonStyle> styles = new ArrayList<ButtonStyle>();
	private final List<ButtonAction> actions = new ArrayList<ButtonAction>();
	private final List<TextView> badges = new ArrayList<TextView>();
	private final List<ImageView> icons = new ArrayList<ImageView>();
	private final List<TextView> titles = new ArrayList<TextView>();
	private LinearLayout tabBar;
	/**
	 * -1 until the first showTab, so getCurrentFragment returns null before commit.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 退出登录或尚未登录：去登录页
		if (getIntent().getBooleanExtra("logout", false) || getPatient_id().length() == 0 || getStringFromPreference("token").length() == 0) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.frame_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// addTab inflates into this container, so tabs can only be added after super.onCreate has
		// run init.
		tabBar = (LinearLayout) findViewById(R.id.frame_tabs);
	}

	public void addTab(ButtonStyle style, ButtonAction action) {
		// Read before adding, so the first tab gets index 0 and its click listener keeps that
		// position.
		final int index = styles.size();
		styles.add(style);
		actions.add(action);
		// attachToRoot false returns the tab's own root, so its children can be found before
		// addView.
		LinearLayout tab = (LinearLayout) getLayoutInflater().inflate(R.layout.frame_tab_item, tabBar, false);
		icons.add((ImageView) tab.findViewById(R.id.tab_icon));
		titles.add((TextView) tab.findViewById(R.id.tab_title));
		badges.add((TextView) tab.findViewById(R.id.tab_badge));
		titles.get(index).setText(style.getTitle());
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(index);
			}
		});
		tabBar.addView(tab);
	}

	/** 导航按钮添加完毕，显示第 initTag 个 */
	public void commit(int initTag) {
		// Values out of range fall back to the first tab; for example, with three tabs commit(5)
		// shows tab 0.
		showTab(initTag >= 0 && initTag < actions.size() ? initTag : 0);
	}

	private void showTab(int index) {
		// Tapping the current tab does nothing, so its fragment is not added twice.
		if (index == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			ft.hide(actions.get(currentTab).getFragment());
		}
		ButtonAction action = actions.get(index);
		// A fragment is added once under its tag and afterwards only shown or hidden, so its view
		// state survives tab switches.
		if (action.getFragment().isAdded()) {
			ft.show(action.getFragment());
		} else {
			ft.add(R.id.frame_content, action.getFragment(), action.getFragmentTag());
		}
		// Allowing state loss lets the switch happen even after the activity state was saved; such
		// a switch is not kept if the activity is recreated.
		ft.commitAllowingStateLoss();
		currentTab = index;
		// Every tab is repainted, so exactly one shows the selected icon and accent colour.
		for (int i = 0; i < styles.size(); i++) {
			boolean selected = i == index;
			icons.get(i).setImageResource(selected ? styles.get(i).getH_imageId() : styles.get(i).getImageId());
			titles.get(i).setTextColor(selected ? Color.parseColor("#2A9D8F") : Color.parseColor("#666666"));
		}
	}

	public Fragment getCurrentFragment() {
		return currentTab >= 0 ? actions.get(currentTab).getFragment() : null;
	}

	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	/** 系统（客服）会话的未读数 */
	public int getUnreadSysMsgCountTotal() {
		com.garlalin.bean.ExpertInfo service = ExpertDBHelper.getCustomerService(this);
		// With no customer-service expert stored locally, or none with a chat account, the count
		// is 0 and the SDK is not queried.
		if (service == null || service.getEasemob_account() == null) {
			return 0;
		}
		return EMChatManager.getInstance().getConversation(service.getEasemob_account()).getUnreadMsgCount();
	}

	/** 刷新未读消息角标 */
	public void updateUnreadLabel() {
		setStateController(TAB_MESSAGE, getUnreadMsgCountTotal());
	}

	/** 刷新新测量值角标：推送来的测量值记在 SECOND_TAB_TIP 里 */
	public void updateMeasureValue() {
		TipInfo tip = TipDBHelper.getTip(getPatient_id(), TipDBHelper.SECOND_TAB_TIP, this);
		// Any non-empty tip value shows the -1 dot on the measure tab; a missing or empty value
		// hides it.
		setStateController(TAB_MEASURE, tip != null && tip.getTip_value() != null && tip.getTip_value().length() > 0 ? -1 : 0);
	}

	/** 收到 from 的新消息：记下该医生的最后一条消息和未读数，刷新我的医生页 */
	public void updateUnreadMsgCount(String from) {
		com.garlalin.bean.ExpertInfo expert = ExpertDBHelper.getExpert(getPatient_id(), from, this);
		EMConversation conversation = EMChatManager.getInstance().getConversation(from);
		EMMessage last = conversation.getLastMessage();
		// The stored expert record is updated only when the sender is a known local expert and the
		// conversation has a last message; the doctor page is refreshed either way.
		if (expert != null && last != null) {
			expert.setLastmessage(CommonUtils.getMessageDigest(last, this));
			expert.setLast_time(last.getMsgTime());
			expert.setFail(3);
			expert.setUnread(conversation.getUnreadMsgCount());
			ExpertDBHelper.updateExpertLastMessage(getPatient_id(), expert, this);
		}
		for (ButtonAction action : actions) {
			// Only a MyDoctorFragment that is already added is refreshed; a tab never shown yet is
			// skipped.
			if (action.getFragment() instanceof MyDoctorFragment && action.getFragment().isAdded()) {
				((MyDoctorFragment) action.getFragment()).setNewMsgNum();
				((MyDoctorFragment) action.getFragment()).setMyDoctor();
			}
		}
	}

	/** 重新加载用户、诊所和医生信息：由 MainActivity 实现 */
	public void loadPatientPackageInfo() {
	}

	/** 拉取各医生的最近消息 */
	public void loadLastMessageInfo() {
		for (ButtonAction action : actions) {
			if (action.getFragment() instanceof MyDoctorFragment && action.getFragment().isAdded()) {
				((MyDoctorFragment) action.getFragment()).refresh();
			}
		}
	}

	/** 第 index 个导航按钮的角标：count > 0 显示数字，-1 显示圆点，0 隐藏 */
	public void setStateController(int index, int count) {
		// Indexes of tabs not yet added are ignored; for example, setStateController(2, 3) with
		// two tabs does nothing.
		if (index >= badges.size()) {
			return;
		}
		TextView badge = badges.get(index);
		// For example, count 5 shows "5", -1 leaves the text empty but the badge visible, and 0
		// hides it.
		badge.setText(count > 0 ? String.valueOf(count) : "");
		badge.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
	}
}
