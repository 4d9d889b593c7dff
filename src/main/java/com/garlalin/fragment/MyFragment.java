/*
 * Builds the personal-center tab. init wires each row to the screen it opens, and onResume
 * refreshes the nickname, points and avatar from the profile stored for the host's patient_id. The
 * point-task screen is started for a result, and onActivityResult turns a returned targetUrl into
 * a WebViewActivity page. Tapping the points opens the points screen with the current balance.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.AboutActivity;
import com.garlalin.activity.CardPackageActivity;
import com.garlalin.activity.FeedbackActivity;
import com.garlalin.activity.IntegralInformationActivity;
import com.garlalin.activity.MemberCenterActivity;
import com.garlalin.activity.MyCollectionActivity;
import com.garlalin.activity.MyCouponListActivity;
import com.garlalin.activity.MyFolksActivity;
import com.garlalin.activity.OrderSummaryActivity;
import com.garlalin.activity.PersonalProfileActivity;
import com.garlalin.activity.PointTaskActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.view.CircularImage;

/**
 * "我的"页：个人信息和只从这里进入的各个页面
 */
public class MyFragment extends BaseFragment {

	/**
	 * Request code that onActivityResult matches to tell the point-task result apart.
	 */
	private static final int REQUEST_POINT_TASK = 1;

	private CircularImage my_avatar;
	private TextView my_nickname, my_points;
	private UserProfileInfo user;

	@Override
	protected View setCurrentContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.my_fragment_layout, container, false);
		setCurrentActivity((FrameActivity) getActivity());
		return view;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		// This works here because onViewReady in BaseFragment has already found the title view.
		setPageTitle(R.string.personal_center);
		my_avatar = (CircularImage) view.findViewById(R.id.my_avatar);
		my_nickname = (TextView) view.findViewById(R.id.my_nickname);
		my_points = (TextView) view.findViewById(R.id.my_points);
		// Each of these rows starts its screen with no extras and no result expected.
		open(view, R.id.my_profile, PersonalProfileActivity.class);
		open(view, R.id.my_folks, MyFolksActivity.class);
		open(view, R.id.my_collection, MyCollectionActivity.class);
		open(view, R.id.my_coupons, MyCouponListActivity.class);
		open(view, R.id.my_cards, CardPackageActivity.class);
		open(view, R.id.my_orders, OrderSummaryActivity.class);
		open(view, R.id.my_member, MemberCenterActivity.class);
		open(view, R.id.my_feedback, FeedbackActivity.class);
		open(view, R.id.my_about, AboutActivity.class);
		view.findViewById(R.id.my_point_task).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), PointTaskActivity.class);
				intent.putExtra("url", ConstHttpProp.point_tasks);
				// Because the fragment starts it, the result comes back to this fragment's
				// onActivityResult with the same request code.
				startActivityForResult(intent, REQUEST_POINT_TASK);
			}
		});
		my_points.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), IntegralInformationActivity.class);
				// user is loaded in onResume; 0 is sent when no stored profile was found.
				intent.putExtra("integral", user == null ? 0 : user.getPoint());
				startActivity(intent);
			}
		});
	}

	private void open(View view, int id, final Class<? extends Activity> screen) {
		view.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getCurrentActivity(), screen));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The profile is read again on every resume, so values changed while another screen was
		// open show on return; with no stored profile, the views keep their previous text.
		user = UserDBHelper.getUser(getCurrentActivity().getPatient_id(), getCurrentActivity());
		if (user != null) {
			my_nickname.setText(user.getNickname());
			my_points.setText("积分：" + user.getPoint());
			// Glide loads the avatar address asynchronously into the round image view.
			Glide.with(getCurrentActivity()).load(user.getAvatar_url()).into(my_avatar);
		}
	}

	/** 积分任务页要求打开的网页 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, a cancelled result or a missing targetUrl open nothing.
		if (requestCode == REQUEST_POINT_TASK && resultCode == Activity.RESULT_OK && data != null
				&& data.getStringExtra("targetUrl") != null) {
			Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
			intent.putExtra("url", data.getStringExtra("targetUrl"));
			startActivity(intent);
		}
	}
}
