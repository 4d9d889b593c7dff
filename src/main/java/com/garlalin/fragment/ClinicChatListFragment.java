/*
 * Shows the patient's bound clinic in a header and a pull-to-refresh list of doctors to chat with,
 * reading both from local database helpers and updating them from the server. init loads the user,
 * builds the views and shows a one-time mask overlay, while onResume and refresh re-read the
 * clinic and the doctor list. A pull calls updateDoctors, whose stored response chains into
 * loadLastMessageInfo. That writes each doctor's last message, merges local chat conversations
 * through updateMessage and rebinds the list. Tapping a doctor opens the chat screen, logging in
 * to the chat service first when no session exists, and helper methods derive header, title and
 * logo transforms from view bounds.
 */
package com.garlalin.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.ChatActivity;
import com.garlalin.activity.ClinicIntroductionActivity;
import com.garlalin.activity.tool.MaskActivity;
import com.garlalin.adapter.BindClinicAdapter;
import com.garlalin.bean.ClinicInfo;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.MessageBodyInfo;
import com.garlalin.bean.MessageInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.log.Log;
import com.garlalin.tool.CommonUtils;
import com.garlalin.tool.ImageLoader;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.CircularImage;
import com.garlalin.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class ClinicChatListFragment extends BaseFragment{

	private static final String TAG = "BindClinicFragment";
	
	private XListView mListView;
	private View mHeader;
	private View mPlaceHolderView;
	private LinearLayout line_banner;
	private ImageView header_bg_logo;
	private ImageView img_scanning;
	private TextView tex_scanning;
	private ImageView tbanner;
	private CircularImage mHeaderLogo;

	private AccelerateDecelerateInterpolator mSmoothInterpolator;
	/**
	 * Pixel height read from the clinic_header_height dimension; together with the title bar
	 * height it fixes mMinHeaderTranslation.
	 */
	private int mHeaderHeight;
	/**
	 * Negative offset the header can move up while the title bar stays visible, e.g. a 300 px
	 * header and a 90 px title bar give -210.
	 */
	private int mMinHeaderTranslation;
	
	private BindClinicAdapter bindAdapter;
	
	private UserProfileInfo userInfo;
	
	private ClinicInfo clinicInfo;

	private Button left_btn;
	private Button visible_left_btn;
	private RelativeLayout rel_title;

	private TextView tex_title;
	private TextView tex_title_white;
	private TextView tex_subtitle;
	
	private boolean firstEnter = true;
	@Override
	protected View setCurrentContentView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.clinic_chat_list_layout,
				container, false);
		// The host must be a FrameActivity or this cast throws; every later getCurrentActivity
		// call relies on the activity stored here.
		this.setCurrentActivity((FrameActivity)getActivity());
		return view;
	}
	
	@Override
	protected void init(View view, Bundle savedInstanceState) {
		// Loaded before initView so the item click handler and login_em have the stored chat
		// credentials; the result may be null, which the click handler checks.
		userInfo = UserDBHelper.getUser(getCurrentActivity().getPatient_id(), getCurrentActivity());
		initView(view);
		// Gates refresh(): it is set only after the views exist, so a refresh() arriving before
		// init does nothing instead of touching null views.
		finish = true;
		setMask();
	}
	
	private void initView(View view) {

		visible_left_btn = (Button) view.findViewById(R.id.visible_left_btn);
		visible_left_btn.setVisibility(View.GONE);
		left_btn = (Button) view.findViewById(R.id.left_btn);
		left_btn.setVisibility(View.VISIBLE);
		rel_title = (RelativeLayout) view.findViewById(R.id.title);
		mSmoothInterpolator = new AccelerateDecelerateInterpolator();
		// Unspecified specs let the title bar report its natural height before layout, which the
		// minimum translation below needs.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		rel_title.measure(widthMeasureSpec, heightMeasureSpec);

		mHeaderHeight = getCurrentActivity().getResources()
				.getDimensionPixelSize(R.dimen.clinic_header_height);
		mMinHeaderTranslation = -mHeaderHeight + rel_title.getMeasuredHeight();

		mListView = (XListView) view.findViewById(R.id.listview);

		line_banner = (LinearLayout) view.findViewById(R.id.linea_banner);
		tbanner = (ImageView) view.findViewById(R.id.tbanner);
		mHeader = view.findViewById(R.id.header);
		tex_title = (TextView) view.findViewById(R.id.tex_title);
		tex_title_white = (TextView) view.findViewById(R.id.tex_title_white);
		tex_subtitle = (TextView) view.findViewById(R.id.tex_subtitle);
		img_scanning = (ImageView) view.findViewById(R.id.img_scanning);//TODO显示控制
		img_scanning.setVisibility(View.GONE);
		tex_scanning = (TextView) view.findViewById(R.id.tex_scanning);//TODO显示控制
		tex_scanning.setVisibility(View.GONE);
		mHeaderLogo = (CircularImage) view.findViewById(R.id.header_logo);
		header_bg_logo = (ImageView) view.findViewById(R.id.header_bg_logo);
		
		header_bg_logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), ClinicIntroductionActivity.class);//咨询介绍页面
				startActivity(intent);
			}
		});
		firstEnter = true;
		// Inflated with the list as parent only for layout parameters and not attached; getScrollY
		// reads its height.
		mPlaceHolderView = getCurrentActivity().getLayoutInflater().inflate(R.layout.clinic_list_header_placeholder, mListView, false);

		bindAdapter = new BindClinicAdapter(getCurrentActivity());

		// Only pull-to-refresh is active, so the empty onLoadMore is never needed.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setAdapter(bindAdapter);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is shifted by one before indexing the adapter, so list
				// position 1 maps to adapter item 0.
				ExpertInfo msg = bindAdapter.getItem(position-1);
				// The doctor is re-read from the database by chat account, so the chat screen
				// receives the stored row and a missing row blocks the chat.
				final ExpertInfo expert = ExpertDBHelper.getExpert(getPatientId(), msg.getEasemob_account(), getCurrentActivity());
				//@ 开始登陆环信服务器
				if(expert != null && userInfo != null 
						&& userInfo.getEasemob_account() != null
						&& !userInfo.getEasemob_account().trim().equals("")
						&& userInfo.getEasemob_password() != null
						&& !userInfo.getEasemob_password().trim().equals("")){
					// With a live session the chat opens at once and the stored unread count is
					// cleared; otherwise login_em signs in and opens the chat from its callback.
					if (EMChat.getInstance().isLoggedIn()) {
			        	Intent intent = new Intent(getCurrentActivity(), ChatActivity.class);
						intent.putExtra("expert", expert);
						intent.putExtra("chat_type",1);
						startActivity(intent);					
						ExpertDBHelper.clearUnread(getPatientId(), msg.getEasemob_account(), getCurrentActivity());
					}else{
						login_em(expert);
					}
				}else{
					// Shown when the doctor row is missing or the user lacks a chat account or
					// password; values that are blank after trimming count as missing.
					Toast.makeText(getCurrentActivity(), "咨询服务暂不可用", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Fills the header once at view creation; onResume and refresh repeat it to pick up
		// database changes.
		setClinicInfo();
	}
	
	private void login_em(final ExpertInfo expert){
		// Any current session is ended before logging in with the stored account.
		if(EMChat.getInstance().isLoggedIn()){
			EMChatManager.getInstance().logout();
	    }
		EMChatManager.getInstance().login(userInfo.getEasemob_account(),
			userInfo.getEasemob_password(), new EMCallBack() {
				@Override
				public void onSuccess() {
					// The callback can arrive after the fragment has lost its activity; the null
					// check skips the work then, and the nick update and intent are posted to the
					// UI thread.
					if(getCurrentActivity() != null){
						getCurrentActivity().runOnUiThread(new Runnable() {
							public void run() {
								EMChatManager.getInstance().updateCurrentUserNick(userInfo.getNickname());
								Log.i("main", "登陆聊天服务器成功！");
								Intent intent = new Intent(getCurrentActivity(),
										ChatActivity.class);
								intent.putExtra("expert", expert);
								String my_avator = userInfo.getAvatar_url();
								intent.putExtra("my_remote_avator", my_avator);
								intent.putExtra("chat_type",1);
								// With CLEAR_TOP, an existing ChatActivity in the task is brought
								// forward and the activities above it are closed.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						});
					}
				}
				@Override
				public void onProgress(int progress, String status) {}

				// A failed login shows nothing and leaves the user on the list.
				@Override
				public void onError(int code, String message) {
				}
		});
	}
	
	private void setClinicInfo(){
		// One clinic row per patient; when it is null the header keeps whatever text and images it
		// already had.
		clinicInfo = ClinicDBHelper.getClinic(getPatientId(), getCurrentActivity());
		if(clinicInfo != null){
			tex_title.setText(clinicInfo.getName());
			tex_title_white.setText(clinicInfo.getName());
			tex_subtitle.setText(clinicInfo.getHospital());
			ImageLoader imageLoader = new ImageLoader(getCurrentActivity());
			imageLoader.displayImage(mHeaderLogo, clinicInfo.getLogo_url(), null, R.drawable.default_user_photo);
			ImageLoader timageLoader = new ImageLoader(getCurrentActivity());
			timageLoader.displayImage(tbanner, clinicInfo.getTbanner_url(), null, 0);
		}
	}

	// Scroll offset of the list, counting the placeholder header
	public int getScrollY() {
		// Returns 0 when the list has no children yet.
		View c = mListView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		// The estimate assumes every row is as tall as the first visible child: first visible
		// position 3, row height 100, top -40 and a 250 px placeholder give 40 + 300 + 250 = 590.
		int top = c.getTop();

		int headerHeight = 0;
		// The placeholder height is added only once the first row has scrolled past, i.e. from
		// position 1 onward.
		if (firstVisiblePosition >= 1) {
			headerHeight = mPlaceHolderView.getHeight();

		}

		return -top + firstVisiblePosition * c.getHeight() 
				+ headerHeight;
	}

	/**
	 * The third argument acts as the upper bound and the second as the lower: clamp(5, 0, 10)
	 * gives 5, clamp(-3, 0, 10) gives 0 and clamp(12, 0, 10) gives 10.
	 */
	public static float clamp(float value, float max, float min) {
		return Math.max(Math.min(value, min), max);
	}
 
	/**
	 * Alpha 0 shows the header fully with the left button transparent; alpha 1 hides the header
	 * parts and shows the left button.
	 */
	private void setTitleAlpha(float alpha) {

		tex_subtitle.setAlpha(1 - alpha);
		tex_title.setAlpha(1 - alpha);
		line_banner.setAlpha(1 - alpha);
		rel_title.setAlpha(1 - alpha);
		left_btn.setAlpha(alpha);
	}

	/**
	 * Scratch rectangles reused by every interpolation call instead of allocating new ones; each
	 * call overwrites their contents.
	 */
	private final RectF mRect1 = new RectF();
	private final RectF mRect2 = new RectF();

	private void interpolateLogo(View logoView, View logoBgView, View targetView, float keepRatio) {

		// Compute interpolated scale
		getOnScreenRect(mRect1, logoView);
		getOnScreenRect(mRect2, targetView);
		// This third call replaces mRect1, so the ratios and offsets below use the background
		// view's bounds.
		getOnScreenRect(mRect1, logoBgView);
		
		// keepRatio 0 gives scale 1 and keepRatio 1 gives the full target ratio; a 200 px source,
		// a 100 px target and keepRatio 0.5 give 1 + (0.5 - 1) * 0.5 = 0.75.
		final float scale = 1.f + (((mRect2.width() / mRect1.width()) - 1.f) * keepRatio);

		final float scale1 = 1.f + (((mRect2.height() / mRect1.height()) - 1.f) * keepRatio);

		// Compute interpolated TX/TY
		final float tx = (keepRatio * 0.5f * (mRect2.left + mRect2.right
				- mRect1.left - mRect1.right + 275.0f));
		// Moves by keepRatio times the distance between the two vertical centres, e.g. centres at
		// 300 and 100 with keepRatio 0.5 give -100.
		final float ty = (keepRatio * 0.5f * (mRect2.top + mRect2.bottom 
				- mRect1.top - mRect1.bottom));

		logoView.setTranslationX(tx);
		logoView.setTranslationY(ty - mHeader.getTranslationY());
		logoView.setScaleX(scale);
		logoView.setScaleY(scale1);

		// The background receives the same translation and scale so it stays aligned with the
		// logo.
		logoBgView.setTranslationX(tx);
		logoBgView.setTranslationY(ty - mHeader.getTranslationY());
		logoBgView.setScaleX(scale);
		logoBgView.setScaleY(scale1);
	}

	/**
	 * Moves the view vertically toward the target's centre without scaling it.
	 */
	private void interpolateTexTitle(View imgView1, View targetView, float keepRatio) {
		getOnScreenRect(mRect1, imgView1);
		getOnScreenRect(mRect2, targetView);
 
		// Compute interpolated TY
		final float ty = (keepRatio * 0.5f * (mRect2.top + mRect2.bottom
				- mRect1.top - mRect1.bottom));

		imgView1.setTranslationY(ty - mHeader.getTranslationY());
	}
	
	private void interpolateImgScanning(View imgScaning, View targetView, float keepRatio) {
	      // Compute interpolated scale
	      getOnScreenRect(mRect1, imgScaning);
	      getOnScreenRect(mRect2, targetView);
	       
	      // Subtracting 1.4 instead of 1 means keepRatio 1 with equal sizes gives 0.6 rather than
	      // 1, while keepRatio 0 still gives 1.
	      final float scale = 1.f + (((mRect2.width() / mRect1.width()) - 1.4f) * keepRatio);
	 
	      final float scale1 = 1.f + (((mRect2.height() / mRect1.height()) - 1.4f) * keepRatio);
	      
	      // Compute interpolated TY
	      final float ty = (keepRatio * 0.5f * (mRect2.top + mRect2.bottom
	    		  - mRect1.top - mRect1.bottom));

	      // Update the image's layout accordingly
	      imgScaning.setTranslationY(ty - mHeader.getTranslationY());
	      imgScaning.setScaleX(scale);
	      imgScaning.setScaleY(scale1);

	    }

	/**
	 * Uses layout bounds relative to the parent, so the view's current translation and scale are
	 * not included.
	 */
	private RectF getOnScreenRect(RectF rect, View view) {
		rect.set(view.getLeft(), view.getTop(), view.getRight(),
				view.getBottom());
		return rect;
	}

	public void setMessageList(){
		
		// The refresh-time label shows the moment the list is rebound, not when the server data
		// arrived.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");    
		String date = sDateFormat.format(new java.util.Date());
		mListView.setRefreshTime(date);
		
		// The list is always rebuilt from the database, so server and chat updates appear only
		// after they have been written there.
		List<ExpertInfo> experts = ExpertDBHelper.getExpertList(getPatientId(), getCurrentActivity());
		bindAdapter.setData(experts);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setClinicInfo();
		// Re-reading on resume picks up database changes made while another screen was in front,
		// such as cleared unread counts.
		setMessageList();
	}
	
	private void setMask(){
		// The preference key is this class's simple name; the flag is written before the overlay
		// starts, so the mask appears only on the first visit.
		boolean isShow = getBooleanFromPreference(this.getClass().getSimpleName());
		if(!isShow){
			ArrayList<Integer> images = new ArrayList<Integer>();
			images.add(R.drawable.consultation_doctor);
			Intent intent = new Intent(getCurrentActivity(),MaskActivity.class);
			intent.putIntegerArrayListExtra("mask", images);
			intent.putExtra("top", 280);
			getCurrentActivity().getSharedPreferences("androidClient", Context.MODE_PRIVATE)
			.edit().putBoolean(this.getClass().getSimpleName(), true).commit();	
			startActivity(intent);
		}
	}
	
	private String getPatientId(){
		return getCurrentActivity().getPatient_id();
	}
	
	private boolean finish = false;
	
	/**
	 * Does nothing until init has built the views.
	 */
	public void refresh(){
		if(finish){
			setClinicInfo();
			setMessageList();
		}
	}
	
	//从后台拉取医生数据
	private void updateDoctors(){
		HttpTask httpTask = new HttpTask(getCurrentActivity()){
			@Override
			public void onStart() {
				
			}
			@Override
			public void onEnd(HttpResult httpResult) {
				// Both indicators stop before parsing, so an early return never leaves the list
				// stuck refreshing.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (httpResult == null || httpResult.getJsonObject() == null)
					return;
				JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
				// Only a success value of 0 is handled; any other value leaves the stored doctors
				// unchanged.
				int success = jSONObjectProxy.getIntOrNull("success");
				
				if(success == 0){
					JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
					if(data != null){
						Gson gson = new Gson();
						List<ExpertInfo> list = gson.fromJson(data.toString(), new TypeToken<List<ExpertInfo>>(){}.getType());
						// An empty or missing list returns without calling loadLastMessageInfo, so
						// the list is not rebound on this path.
						if(list != null && list.size() > 0){
							ExpertDBHelper.insertOrUpdateExpert(list,getCurrentActivity().getPatient_id(), getCurrentActivity());
							// Runs after the doctors are stored so that its getExpert lookups can
							// find them.
							loadLastMessageInfo();
						}
					}
				}
			}
			@Override
			public void onError(HttpError httpError) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
			@Override
			public void onProgress(int progress, int max) {
				
			}
		};
		// A background refresh with no progress dialog; the list's pull header already shows
		// progress.
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/doctors/infolist");
		httpSetting.setUrl("https://api.medchat.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}
	
	private void updateMessage(){
		// Local conversations are merged only while the chat client reports a connection;
		// otherwise stored values stay as they are.
		if(EMChatManager.getInstance().isConnected()){
			Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
			for (EMConversation conversation : conversations.values()) {
				// Conversations with no messages or a blank user name are skipped.
				if (conversation.getMsgCount() > 0 && conversation.getUserName() != null && !conversation.getUserName().trim().equals("")) {
					String easemob_account = conversation.getUserName();
					ExpertInfo expert = ExpertDBHelper.getExpert(getCurrentActivity().getPatient_id(), easemob_account, getCurrentActivity());
					if(expert != null){
						EMMessage lastMessage = conversation.getLastMessage();
						expert.setLastmessage(CommonUtils.getMessageDigest(lastMessage, getCurrentActivity()));
						expert.setLast_time(lastMessage.getMsgTime());
						// Fail codes: 1 for a failed send, 2 for one still sending, 0 for one
						// sent, and 3 for anything else, including received messages.
						if(lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL){
							expert.setFail(1);
						}else if(lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.INPROGRESS){
							expert.setFail(2);
						}else if(lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.SUCCESS){
							expert.setFail(0);
						}else{
							expert.setFail(3);
						}
						// The SDK's unread count replaces the stored one for this doctor.
						expert.setUnread(conversation.getUnreadMsgCount());
						ExpertDBHelper.updateExpertLastMessage(getCurrentActivity().getPatient_id(), expert, getCurrentActivity());
					}else if ("admin".equals(easemob_account)) {
					    expert = new ExpertInfo();
					    expert.setName("系统消息");
					}else{
						// Conversations that match no stored doctor have their unread count reset.
						conversation.resetUnreadMsgCount();
					}
				}
			}
		}
	}
	
	private void loadLastMessageInfo(){
		HttpTask httpTask = new HttpTask(getCurrentActivity()){
			@Override
			public void onStart() {
				
			}
			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult == null || httpResult.getJsonObject() == null)
					return;
				JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
				int success = jSONObjectProxy.getIntOrNull("success");
				// Used only as the toast text when success is not 0.
				String message = jSONObjectProxy.getStringOrNull("message");
				if(success == 0){
					JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
					if(data != null && data.length() > 0){
						Gson gson = new Gson();
						List<MessageInfo> infos = null;
						// A parse failure leaves infos null and is treated as no data;
						// updateMessage and setMessageList still run.
						try{
							infos = gson.fromJson(data.toString(), new TypeToken<List<MessageInfo>>(){}.getType());
						}catch(Exception e){}
						if(infos != null && infos.size() > 0){
							for(MessageInfo info : infos){
								ExpertInfo expert;
								// The doctor is the other party: the recipient when the user sent
								// the message, otherwise the sender.
								if(userInfo != null && info.getFrom() != null && info.getFrom().equals(userInfo.getEasemob_account())){
									expert = ExpertDBHelper.getExpert(getCurrentActivity().getPatient_id(), info.getTo(), getCurrentActivity());
								}else{
									expert = ExpertDBHelper.getExpert(getCurrentActivity().getPatient_id(), info.getFrom(), getCurrentActivity());
								}
								if(expert != null){
									// The server timestamp is in seconds; 1000L makes the product
									// a long, so 1,500,000,000 s becomes 1,500,000,000,000 ms
									// without overflowing int.
									expert.setLast_time(info.getTimestamp()*1000L);
									List<MessageBodyInfo> bodys =info.getBodies();
									if(bodys != null && bodys.size() >0){
										// Only the first body is read; for other body types the
										// previous last message text stays while the time is still
										// updated.
										MessageBodyInfo body = bodys.get(0);
										if("txt".equals(body.getType())){
											expert.setLastmessage(body.getMsg());
										}else if("img".equals(body.getType())){
											expert.setLastmessage(getCurrentActivity().getResources().getString(R.string.picture));
										}else if("audio".equals(body.getType())){
											expert.setLastmessage(getCurrentActivity().getResources().getString(R.string.voice));
										}
										ExpertDBHelper.updateExpertLastMessage(getCurrentActivity().getPatient_id(), expert, getCurrentActivity());
									}
								}
							}
						}
					}
					// Server data is written first, then local chat state overwrites it, then the
					// list is rebound, so local conversation values win wherever both exist.
					updateMessage();
					setMessageList();
				}else{
					Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onError(HttpError httpError) {
				
			}
			@Override
			public void onProgress(int progress, int max) {
				
			}
		};
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("messages");
		httpSetting.setUrl("https://api.medchat.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}
	
	/**
	 * Gives each doctor whose last message is empty a greeting, stores it in the local chat store
	 * as a received text message and writes it back. userInfo must be non-null here, since its
	 * account becomes the recipient.
	 */
	public void saveInitMessage(){
		List<ExpertInfo> doctors = ExpertDBHelper.getExpertList(getCurrentActivity().getPatient_id(), getCurrentActivity());
		if(doctors !=null && doctors.size() > 0){
			for(ExpertInfo expert : doctors){
				if(expert.getLastmessage() == null || "".equals(expert.getLastmessage())){
					// The private_doctor, special_invited and fallback branches build the same
					// text; customer_service uses a fixed text without doctor details.
					if("big_doctor".equals(expert.getService_level_enum())){
						expert.setLastmessage("您好，我是" + expert.getHospital()+ expert.getDepartment()+"的"+expert.getLevel()+" "+expert.getName()+"。您有任何疑难问题都可以向我咨询");
					}else if("private_doctor".equals(expert.getService_level_enum())){
						expert.setLastmessage("您好，我是" + expert.getHospital()+ expert.getDepartment()+"的"+expert.getLevel()+" "+expert.getName()+"。您有任何健康方面的问题都可以向我咨询，让我们为了您的健康共同努力！");
					}else if("special_invited".equals(expert.getService_level_enum())){
						expert.setLastmessage("您好，我是" + expert.getHospital()+ expert.getDepartment()+"的"+expert.getLevel()+" "+expert.getName()+"。您有任何健康方面的问题都可以向我咨询，让我们为了您的健康共同努力！");
					}else if("customer_service".equals(expert.getService_level_enum())){
						expert.setLastmessage("您好，我是大医生客服，您有任何问题都可以随时问我，我将全力为您服务。");
					}else{
						expert.setLastmessage("您好，我是" + expert.getHospital()+ expert.getDepartment()+"的"+expert.getLevel()+" "+expert.getName()+"。您有任何健康方面的问题都可以向我咨询，让我们为了您的健康共同努力！");
					}
					EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
					message.setFrom(expert.getEasemob_account());
					message.setTo(userInfo.getEasemob_account());
					message.setMsgId(UUID.randomUUID().toString());
					TextMessageBody txtBody = new TextMessageBody(expert.getLastmessage());
					message.addBody(txtBody);
					// The greeting takes the doctor's stored last time.
					message.setMsgTime(expert.getLast_time());
					// Marked as successful so the chat shows it as delivered.
					message.status = EMMessage.Status.SUCCESS;
					EMChatManager.getInstance().saveMessage(message, false);
					// Persisting the greeting makes the last message non-empty, so later calls
					// skip this doctor.
					ExpertDBHelper.updateExpertLastMessage(getCurrentActivity().getPatient_id(), expert, getCurrentActivity());
				}
			}
		}
	}
}
