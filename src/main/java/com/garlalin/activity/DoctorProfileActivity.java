/*
 * Shows one doctor's profile, built from an ExpertInfo passed in the launching intent, and lets
 * the patient like, bind, consult or book that doctor. init fills the views from that expert. When
 * the doctor cannot be bound, it also fetches fresh prices and the call schedule, and it always
 * requests the comment summary with the three latest comments. Binding runs through a confirmation
 * dialog and a bind request, then wipes the local tables and reloads the patient's package info to
 * refill them. It ends on a gift screen or finishes with RESULT_OK. The shared expert field is
 * read by every handler and overwritten in part by the price refresh and the like request.
 */
package com.garlalin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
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
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.CommentAdapter;
import com.garlalin.bean.CallInfomation;
import com.garlalin.bean.CommentStatistics;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.PatientPackageInfo;
import com.garlalin.bean.QueryListInfo;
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
import com.garlalin.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * init reads expert right away, and only setCurrentContentView assigns it, so
 * setCurrentContentView must run before init.
 */
public class DoctorProfileActivity extends BaseActivity {
	/**
	 * The doctor on screen, read from the "expert" parcelable extra. refreshDoctorPrice and praise
	 * overwrite some of its fields, so intents started later carry the updated prices, schedule
	 * and like count.
	 */
	private ExpertInfo expert;
	private TextView doctor_hospital;
	private CircularImage doctor_img;
	private TextView doctor_dept_title;
	private Button bind_doctor;
	private TextView doctor_dianzan;
	private TextView doctor_info_content;
	private TextView speciality_content;
	private ImageView info_arrow_down;
	private ImageView speciality_arrow_down;
	private TextView call_info;
	private LinearLayout telephone_consultation;
	private TextView telephone_consult_price;
	private TextView graphic_consult_price;
	private LinearLayout appointment;
	private LinearLayout graphic_consultation;
	private RelativeLayout call_info_layout;
	private TextView doctor_level;
	/**
	 * Local record of the signed-in patient, loaded once in initView. A null record, or a status
	 * other than "real_binded", blocks the phone, text and appointment entries.
	 */
	private UserProfileInfo userInfo;
	/**
	 * Request code for the gift screen that opens after a successful bind. onActivityResult
	 * matches on it to finish this screen with RESULT_OK.
	 */
	private static final int Gift = 13;
	private TextView doctor_love;
	private ImageView flower_satisfied;
	private LinearLayout comment_layout;
	private MyListView listview_doctor_comment;
	private CommentAdapter adapter;
	private TextView good_rating;
	private TextView consulting_count;
	private TextView btn_all_comment;
	
	@Override
	protected void setCurrentContentView() {
		// The layout and the expert are both set here, so they are ready when init dereferences
		// expert.
		setContentView(R.layout.doctor_info);
		getIntentData();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// initView must come first because it binds the views and the adapter that load3Comments
		// later fills.
		initView();
		setTitleText(expert.getName());
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		load3Comments();
	}

	private void getIntentData(){
		// Callers must pass the doctor as a parcelable extra named "expert". No fallback exists if
		// it is absent.
		expert = getIntent().getParcelableExtra("expert");
	}
	
	private void initView(){
		flower_satisfied = (ImageView) findViewById(R.id.flower_satisfied);
		
		comment_layout =  (LinearLayout) findViewById(R.id.comment_layout);
		consulting_count = (TextView) findViewById(R.id.consulting_count);
		good_rating = (TextView) findViewById(R.id.good_rating);
		btn_all_comment = (TextView) findViewById(R.id.btn_all_comment);
		listview_doctor_comment = (MyListView) findViewById(R.id.listview_doctor_comment);
		// The adapter starts empty; loadComment fills it with the latest comments once the summary
		// request succeeds.
		adapter = new CommentAdapter(getCurrentActivity());
		listview_doctor_comment.setAdapter(adapter);
		btn_all_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), DoctorCommentActivity.class);
				intent.putExtra("doctor_id", expert.getId());
				startActivity(intent);
			}
		});
		// Read once here and never reloaded, so every later access check uses this snapshot.
		userInfo = UserDBHelper.getUser(getCurrentActivity().getPatient_id(), getCurrentActivity());
		doctor_img = (CircularImage) findViewById(R.id.doctor_avatar_img);
		ImageLoader imageLoader = new ImageLoader(this);
		// default_user_photo is the placeholder shown until the avatar loads, or if it cannot be
		// loaded.
		imageLoader.displayImage(doctor_img, expert.getAvatar_url(), null,
				R.drawable.default_user_photo);
		doctor_hospital = (TextView) findViewById(R.id.doctor_hospital);
		doctor_hospital.setText(expert.getHospital());
		doctor_dept_title = (TextView) findViewById(R.id.doctor_department_title);
		// A null department or level is shown as empty text, not as the word null.
		doctor_dept_title.setText(expert.getDepartment()==null?"":expert.getDepartment());
		doctor_level = (TextView) findViewById(R.id.doctor_level);
		doctor_level.setText(expert.getLevel()==null?"":expert.getLevel());
		doctor_dianzan = (TextView) findViewById(R.id.doctor_dianzan);
		// The like count is written as plain decimal text because praise parses this label back
		// into an int.
		doctor_dianzan.setText(expert.getLikes_count()+"");
		doctor_dianzan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				praise();
			}
		});
		doctor_love = (TextView) findViewById(R.id.doctor_love);
		doctor_love.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent helpDoctor = new Intent(DoctorProfileActivity.this,LoveDonationsActivity.class);
				helpDoctor.putExtra("doctor_id", expert.getId());
				startActivity(helpDoctor);
			}
		});
		bind_doctor = (Button) findViewById(R.id.bind_doctor_button);
		bind_doctor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bindConfirmDialog();
			}
		});
		// A may_bind of 0 hides the bind button. The same flag triggers refreshDoctorPrice further
		// down.
		if(expert.getMay_bind()==0){
			bind_doctor.setVisibility(View.GONE);
		}
		doctor_info_content = (TextView) findViewById(R.id.doctor_info_content);
		// Blank or whitespace-only descriptions fall back to hospital, department and name joined
		// together, followed by a fixed suffix.
		if(expert.getDescription()!=null&&!"".equals(expert.getDescription().trim())){
			doctor_info_content.setText(expert.getDescription());
		}else{
			doctor_info_content.setText(expert.getHospital()+expert.getDepartment()+expert.getName()+"医生");
		}
		info_arrow_down = (ImageView) findViewById(R.id.info_arrow_down);
		
		info_arrow_down.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Tapping the arrow expands or collapses the text. Example: with 9 lines and a cap
				// of 6, the cap rises to 9 and the arrow points up. On the next tap 9 > 9 is
				// false, so the cap drops back to 6 and the arrow points down.
				if(doctor_info_content.getLineCount()>doctor_info_content.getMaxLines()){
					doctor_info_content.setMaxLines(doctor_info_content.getLineCount());
					info_arrow_down.setImageResource(R.drawable.arrow_up);
				}else{
					doctor_info_content.setMaxLines(6);
					info_arrow_down.setImageResource(R.drawable.arrow_down);
				}
			}
		});
		// Posted so that it runs after layout. Before layout, getLineCount returns 0, and the
		// arrow would always be hidden. The arrow stays visible only when the text overflows its
		// initial line cap.
		doctor_info_content.post(new Runnable() { 
			
			@SuppressLint("NewApi")
			@Override
			public void run() { 
				if(doctor_info_content.getLineCount()>doctor_info_content.getMaxLines()){
					info_arrow_down.setVisibility(View.VISIBLE);
				}else{
					info_arrow_down.setVisibility(View.GONE);
				}
			} 
		});
		
		speciality_content = (TextView) findViewById(R.id.speciality_content);
		speciality_arrow_down = (ImageView) findViewById(R.id.speciality_arrow_down);
		// Same expand and collapse toggle as the description arrow, with the same 6-line collapsed
		// cap.
		speciality_arrow_down.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if(speciality_content.getLineCount()>speciality_content.getMaxLines()){
					speciality_content.setMaxLines(speciality_content.getLineCount());
					speciality_arrow_down.setImageResource(R.drawable.arrow_up);
				}else{
					speciality_content.setMaxLines(6);
					speciality_arrow_down.setImageResource(R.drawable.arrow_down);
				}
			}
		});
		// Blank specialities show a fixed placeholder text.
		if(expert.getSpeciality()!=null&&!"".equals(expert.getSpeciality().trim())){
			speciality_content.setText(expert.getSpeciality());
		}else{
			speciality_content.setText("暂无");
		}
		// Posted for the same reason as the description check: the line count is only known after
		// layout.
		speciality_content.post(new Runnable() { 
			
			@SuppressLint("NewApi")
			@Override
			public void run() { 
				if(speciality_content.getLineCount()>speciality_content.getMaxLines()){
					speciality_arrow_down.setVisibility(View.VISIBLE);
				}else{
					speciality_arrow_down.setVisibility(View.GONE);
				}
			} 
		});
		
		call_info = (TextView) findViewById(R.id.call_info);
		call_info_layout = (RelativeLayout) findViewById(R.id.call_info_layout);
		call_info_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Null memo and change-log values are replaced by empty strings so the
				// call-information screen always receives strings.
				Intent intent = new Intent(getCurrentActivity(),CallInformationActivity.class);
				intent.putExtra("ci_memo", expert.getCi_memo() ==null? "":expert.getCi_memo());
				intent.putExtra("ci_memo_change_log", expert.getCi_memo_change_log() ==null? "":expert.getCi_memo_change_log());
				intent.putParcelableArrayListExtra("call_informations", expert.getCall_informations());
				startActivity(intent);
			}
		});
		
		telephone_consultation = (LinearLayout) findViewById(R.id.telephone_consultation);
		telephone_consultation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Phone consultation needs a stored user whose status is exactly "real_binded".
				// Any other status only shows a toast.
				if(userInfo == null||!"real_binded".equals(userInfo.getStatus())){
					Toast.makeText(DoctorProfileActivity.this, "请先绑定医生", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(getCurrentActivity(),PhoneChatActivity.class);
					intent.putExtra("expert", expert);
					startActivity(intent);
				}
			}
		});
		graphic_consultation = (LinearLayout) findViewById(R.id.graphic_consultation);
		graphic_consultation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userInfo == null||!"real_binded".equals(userInfo.getStatus())){
					Toast.makeText(DoctorProfileActivity.this, "请先绑定医生", Toast.LENGTH_SHORT).show();
				}else{
					// Text chat also needs non-blank chat credentials on the stored user. Without
					// them a toast is shown and no login is tried.
					if (userInfo.getEasemob_account() == null||userInfo.getEasemob_account().trim().equals("")||userInfo.getEasemob_password()==null||userInfo.getEasemob_password().trim().equals("")) {
						Toast.makeText(DoctorProfileActivity.this, "咨询服务暂不可用", Toast.LENGTH_SHORT).show();
					}else{
						// If a chat session already exists, the chat opens directly. Otherwise
						// login_em signs in first and opens the chat once login succeeds.
						if (EMChat.getInstance().isLoggedIn()) {
							Intent imchat = new Intent(DoctorProfileActivity.this,ChatActivity.class);
							imchat.putExtra("expert", expert);
							imchat.putExtra("chat_type", 1);
							// With FLAG_ACTIVITY_CLEAR_TOP, an existing ChatActivity in the task
							// is brought forward and any activities above it are closed.
							imchat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(imchat);
						}else{
							login_em();
						}
					}
				}
			}
		});
		appointment = (LinearLayout) findViewById(R.id.appointment);
		appointment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The appointment screen has the same binding gate and receives the doctor under
				// the key "info", not "expert".
				if(userInfo == null||!"real_binded".equals(userInfo.getStatus())){
					Toast.makeText(DoctorProfileActivity.this, "请先绑定医生", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(getCurrentActivity(),AppointmentPlusActivity.class);
					intent.putExtra("info", expert);
					startActivity(intent);
				}
			}
		});
		telephone_consult_price = (TextView) findViewById(R.id.telephone_consultation_price);
		// These prices come from the intent. When refreshDoctorPrice runs, it overwrites them with
		// server values.
		telephone_consult_price.setText(expert.getPhone_price()+"元/次");
		graphic_consult_price = (TextView) findViewById(R.id.graphic_consultation_price);
		graphic_consult_price.setText(expert.getIm_price()+"元/次");
		if(expert.getMay_bind()==0){
			refreshDoctorPrice();
		}
	}
	
	/**
	 * Fetches the doctor record by id. On success it copies prices, call memo, change log, call
	 * schedule and consulting count into expert. It then updates the two price labels, the
	 * consulting count and the call-info row.
	 */
	private void refreshDoctorPrice() {
		HttpTask task = new HttpTask(this) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult result) {
				if (null != result && null != result.getJsonObject()) {
					JSONObjectProxy jsonObject = result.getJsonObject();
					int success = jsonObject.getIntOrNull("success");
					String message = jsonObject.getStringOrNull("message");
					// A success value of 0 means the request worked. Any other value shows the
					// server's message instead.
					if (success == 0) {
						JSONObjectProxy doctors = jsonObject
								.getJSONObjectOrNull("data");
						Gson gson = new Gson();
						ExpertInfo doctor = gson.fromJson(doctors.toString(),
								ExpertInfo.class);
						if (doctor != null) {
							expert.setIm_price(doctor.getIm_price());
							expert.setPhone_price(doctor.getPhone_price());
							expert.setCi_memo(doctor.getCi_memo());
							expert.setCi_memo_change_log(doctor.getCi_memo_change_log());
							expert.setCall_informations(doctor.getCall_informations());
							expert.setConsulting_count(doctor.getConsulting_count());
							telephone_consult_price.setText(doctor.getPhone_price()+"元/次");
							graphic_consult_price.setText(doctor.getIm_price()+"元/次");
							// A negative consulting count leaves the label as it was in the
							// layout.
							if(expert.getConsulting_count()>=0){
								consulting_count.setText(String.valueOf(expert.getConsulting_count()));
							}
							// The first schedule entry is shown as weekday plus duration plus an
							// ellipsis. With no entries and an empty memo, the whole row is
							// hidden. With a memo but no schedule, the text is blanked but the row
							// stays clickable.
							if(doctor.getCall_informations()!=null&&doctor.getCall_informations().size()>0){
								CallInfomation info = doctor.getCall_informations().get(0);
								call_info.setText(info.getWeekday()+info.getDuration()+"...");
							}else{
								if(doctor.getCi_memo()==null||doctor.getCi_memo().equals("")){
									call_info_layout.setVisibility(View.GONE);
								}else{
									call_info.setText("");
								}
							}
						}
					}else {
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int count, int progress) {

			}

			@Override
			public void onError(HttpError error) {
				if (null != error) {
					switch (error.getErrorCode()) {
					// Only error code 101 produces a toast; every other error code passes
					// silently.
					case 101:
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			}
		};
		HttpSetting params = new HttpSetting();
		params.setFunctionId("doctors/"+expert.getId());
		params.setUrl("http://api.clinic.example/api/v4/");
		params.setType(ConstHttpProp.TYPE_JSON);
		task.executes(params);
	}
	
	/**
	 * Sends the bind request with a JSON body whose doctor_signature field is expert_id. The
	 * confirm dialog passes the doctor's signature here, not its id.
	 */
	private void bindExpert(String expert_id) {
		JSONObject info = new JSONObject();
		try {
			info.put("doctor_signature", expert_id);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpTask task = new HttpTask(this) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult result) {
				if (null != result && null != result.getJsonObject()) {
					JSONObjectProxy data = result.getJsonObject();
					int success = data.getIntOrNull("success");
					String message = data.getStringOrNull("message");
					if (success == 0) {
						// After a successful bind, the local user, clinic and doctor tables are
						// wiped and chat unread counts are reset. loadPatientPackageInfo then
						// refills the tables for the new binding.
						UserDBHelper.delAll(getCurrentActivity());
						ClinicDBHelper.delAll(getCurrentActivity());
						ExpertDBHelper.delAllExpert(getCurrentActivity());
						EMChatManager.getInstance().resetAllUnreadMsgCount();
						// Reminder titles come from the data array. A malformed entry is logged
						// and skipped, so the list keeps the titles that were read.
						JSONArrayPoxy remind_title = data.getJSONArrayOrNull("data");
						ArrayList<String> titlelist = new ArrayList<String>();
						if (remind_title != null) {
					        if (remind_title.length() > 0) {
					            for (int i = 0,cout=remind_title.length(); i < cout; i++) {
					                try {
										JSONObjectProxy remind_title_json = remind_title.getJSONObject(i);
										String title = remind_title_json.getStringOrNull("title");
										titlelist.add(title);
					                } catch (JSONException e) {
					                    Log.e("RemindContentInfo tolist", e.toString());
					                }

					            }
					        }
					    }
						// The titles are handed on so the next step can decide between the gift
						// screen and finishing right away.
						loadPatientPackageInfo(titlelist);
			            
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int count, int progress) {

			}

			@Override
			public void onError(HttpError error) {
				if (null != error) {
					switch (error.getErrorCode()) {
					case 101:
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			}
		};
		HttpSetting params = new HttpSetting();
		params.setJsonParams(info.toString());
		params.setFunctionId("/myself/bind_doctor");
		params.setUrl("https://api.clinic.example/api/v4/");
		params.setType(ConstHttpProp.TYPE_JSON);
		params.setHttp_type(2);
		task.executes(params);
	}
	
	/**
	 * Any existing chat session is logged out first, so the login always uses the stored user's
	 * credentials.
	 */
	private void login_em() {
		if (EMChat.getInstance().isLoggedIn()) {
			EMChatManager.getInstance().logout();
		}
		EMChatManager.getInstance().login(userInfo.getEasemob_account(), userInfo.getEasemob_password(), new EMCallBack() {

					@Override
					public void onError(int arg0, String arg1) {

					}

					@Override
					public void onProgress(int arg0, String arg1) {

					}

					@Override
					public void onSuccess() {
						// The success callback posts to the UI thread before it touches views or
						// starts an activity.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The nickname is set before the chat opens. This path also passes
								// the user's avatar URL as my_remote_avator.
								EMChatManager.getInstance().updateCurrentUserNick(userInfo.getNickname());
								Log.i("main", "登陆聊天服务器成功！");
								Intent imchat = new Intent(DoctorProfileActivity.this,ChatActivity.class);
								imchat.putExtra("expert", expert);
					            String my_avator =  userInfo.getAvatar_url(); 
					            imchat.putExtra("my_remote_avator", my_avator);
					            imchat.putExtra("chat_type", 1);
								imchat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(imchat);
							}
						});

					}
				});
	}
	
	/**
	 * Fetches the patient's packed info without a progress bar. It stores the user, the clinic and
	 * the doctor list in the local tables, refreshes message summaries, and then either opens the
	 * gift screen or finishes.
	 */
	private void loadPatientPackageInfo(final ArrayList<String> titlelist) {
		HttpTask task = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult result) {
				if (null != result && null != result.getJsonObject()) {
					JSONObjectProxy jsonObject = result.getJsonObject();
					int success = jsonObject.getIntOrNull("success");
					
					if (success == 0) {
						JSONObjectProxy packaeinfo = jsonObject
								.getJSONObjectOrNull("data");
						if (packaeinfo != null) {
							Gson gson = new Gson();
							PatientPackageInfo info = gson.fromJson(
									packaeinfo.toString(),
									new TypeToken<PatientPackageInfo>() {
									}.getType());
							if (info != null) {
								if (info.getMyself()!=null) {
									UserDBHelper.insertUser(info.getMyself(),getCurrentActivity());
								}
								if(info.getClinic()!=null){
									// The clinic is stamped with the current patient id before it
									// is inserted.
									info.getClinic().setPatient_id(getPatient_id());
									ClinicDBHelper.insertClinic(info.getClinic(), getCurrentActivity());
								}
								if(info.getDoctors()!=null&&info.getDoctors().size()>0){
									ExpertDBHelper.insertOrUpdateExpert(info.getDoctors(), getPatient_id(),getCurrentActivity());
									// updateMessage runs only after the doctors are inserted,
									// because it looks up each chat partner in that table.
									updateMessage();
								}
								// With titles, the gift screen opens for a result, and
								// onActivityResult finishes this screen later. With no titles,
								// this screen finishes now with RESULT_OK so its caller can react
								// to the new binding.
								if (titlelist != null && titlelist.size() > 0) {
									Intent gift = new Intent(getCurrentActivity(), GiftReceiveActivity.class);
									gift.putExtra("values", titlelist);
									startActivityForResult(gift, Gift);
								}else{
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
								}
								
							}
						}
					} 
				}
			}

			@Override
			public void onProgress(int count, int progress) {

			}

			@Override
			public void onError(HttpError error) {
				if (null != error) {
					switch (error.getErrorCode()) {
					case 101:
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			}
		};
		task.setShow_progressbar(false);
		HttpSetting params = new HttpSetting();
		params.setFunctionId("myself/packed_info");
		params.setUrl("https://api.clinic.example/api/v4/");
		params.setType(ConstHttpProp.TYPE_JSON);
		task.executes(params);
	}
	/**
	 * Posts a like for this doctor. On success it raises expert's like count by one, saves it, and
	 * renders the label from the model. Example: a label showing 12 ends showing 13.
	 */
	private void praise() {
		HttpTask task = new HttpTask(this) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult result) {
				if (null != result && null != result.getJsonObject()) {
					JSONObjectProxy jsonObject = result.getJsonObject();
					int success = jsonObject.getIntOrNull("success");
					String message = jsonObject.getStringOrNull("message");
					if (success == 0) {
						// Parsing the label works because it is only ever written from an integer
						// like count.
						int praiseNmu = Integer.valueOf(doctor_dianzan.getText().toString());
						doctor_dianzan.setText((praiseNmu+1)+"");
						expert.setLikes_count(expert.getLikes_count()+1);
						ExpertDBHelper.updateExpertLike(expert, getPatient_id(),getCurrentActivity());
						doctor_dianzan.setText(expert.getLikes_count()+"");
					} else {
						Toast.makeText(DoctorProfileActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int count, int progress) {

			}

			@Override
			public void onError(HttpError error) {
				if (null != error) {
					switch (error.getErrorCode()) {
					case 101:
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			}
		};

		HttpSetting params = new HttpSetting();
		params.setFunctionId("/doctors/"+expert.getId()+"/likes");
		params.setUrl("http://api.clinic.example/api/v4/");
		params.setHttp_type(2);
		params.setType(ConstHttpProp.TYPE_JSON);
		task.executes(params);
	}
	
	/**
	 * Runs only while the chat connection is up. For each conversation that has messages and a
	 * non-blank user name, it finds the local doctor with that chat account. It then stores the
	 * last message digest, its time, its unread count and a status code.
	 */
	public void updateMessage() {
		if(EMChatManager.getInstance().isConnected()){
			Hashtable<String, EMConversation> hashtable = EMChatManager.getInstance().getAllConversations();
			for (EMConversation emconversation : hashtable.values()) {
				if(emconversation.getMsgCount()>0&&emconversation.getUserName() != null&&!emconversation.getUserName().trim().equals("")){
					String emaccount = emconversation.getUserName();
					ExpertInfo expert_info = ExpertDBHelper.getExpert(getPatient_id(), emaccount, getCurrentActivity());
					if(expert_info!=null){
						EMMessage message = emconversation.getLastMessage();
						expert_info.setLastmessage(CommonUtils.getMessageDigest(message, getCurrentActivity()));
						expert_info.setLast_time(message.getMsgTime());
						// Status codes: 1 means a sent message failed, 2 means sending is in
						// progress, 0 means it was sent, and 3 covers everything else, including
						// received messages.
						if(message.direct == EMMessage.Direct.SEND &&message.status == EMMessage.Status.FAIL){
							expert_info.setFail(1);
						}else if(message.direct == EMMessage.Direct.SEND &&message.status == EMMessage.Status.INPROGRESS){
							expert_info.setFail(2);
						}else if(message.direct == EMMessage.Direct.SEND &&message.status == EMMessage.Status.SUCCESS){
							expert_info.setFail(0);
						}else{
							expert_info.setFail(3);
						}
						expert_info.setUnread(emconversation.getUnreadMsgCount());
						ExpertDBHelper.updateExpertLastMessage(getPatient_id(), expert_info, getCurrentActivity());
					}else{
						if("admin".equals(emaccount)){
							ExpertInfo exp = new ExpertInfo();
							exp.setName("系统消息");
						}
					}
				}
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void saveInitMessage() {
		UserProfileInfo userInfo = UserDBHelper.getUser(getPatient_id(), getCurrentActivity());
		List<ExpertInfo> expertList = ExpertDBHelper.getExpertList(getPatient_id(), getCurrentActivity());
		if(expertList!=null&&expertList.size()>0){
			for (ExpertInfo expertInfo : expertList) {
				if(expertInfo.getLastmessage()==null||"".equals(expertInfo.getLastmessage())){
					if("big_doctor".equals(expertInfo.getService_level_enum())){
						expertInfo.setLastmessage("您好，我是"+expertInfo.getHospital()+expertInfo.getDepartment()+"的"+expertInfo.getLevel()+" "+expertInfo.getName()+"。您有任何疑难问题都可以向我咨询");
					}else if("private_doctor".equals(expertInfo.getService_level_enum())){
						expertInfo.setLastmessage("您好，我是"+expertInfo.getHospital()+expertInfo.getDepartment()+"的"+expertInfo.getLevel()+" "+expertInfo.getName()+"。您有任何健康方面的问题都可以向我咨询，让我们为了您的健康共同努力！");
					}else if("special_invited".equals(expertInfo.getService_level_enum())){
						expertInfo.setLastmessage("您好，我是"+expertInfo.getHospital()+expertInfo.getDepartment()+"的"+expertInfo.getLevel()+" "+expertInfo.getName()+"。您有任何健康方面的问题都可以向我咨询，让我们为了您的健康共同努力！");
					}else if("customer_service".equals(expertInfo.getService_level_enum())){
						expertInfo.setLastmessage("您好，我是大医生客服，您有任何问题都可以随时问我，我将全力为您服务。");
					}else{
						expertInfo.setLastmessage("您好，我是"+expertInfo.getHospital()+expertInfo.getDepartment()+"的"+expertInfo.getLevel()+" "+expertInfo.getName()+"。您有任何健康方面的问题都可以向我咨询，让我们为了您的健康共同努力！");
					}
					EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			        message.setFrom(expertInfo.getEasemob_account());
			        message.setTo(userInfo.getEasemob_account());
			        message.setMsgId(UUID.randomUUID().toString());
			        TextMessageBody txtBody = new TextMessageBody(expertInfo.getLastmessage());
			        message.addBody(txtBody);
			        message.setMsgTime(expertInfo.getLast_time());
			        message.status = EMMessage.Status.SUCCESS;
			        EMChatManager.getInstance().saveMessage(message,false);
			        ExpertDBHelper.updateExpertLastMessage(getCurrentActivity().getPatient_id(), expertInfo, getCurrentActivity());
				}
			}
		}
	}

	/**
	 * Asks for comments 0 to 3 on this doctor with source 1 and status 0, without a progress
	 * dialog.
	 */
	private void load3Comments() {
		QueryListInfo in = new QueryListInfo();
		in.setUser_id(getCurrentActivity().getUser_id());
		in.setValue(expert.getId());
		in.setStart(0);
		in.setEnd(3);
		in.setSource(1);
		int type = 0;
		loadComment(type,in,false);
	}
	/**
	 * Serializes the query with Gson as the JSON body and posts it to the comment-count endpoint.
	 * On success it fills the good-rating label, the flower icon and the three-comment list.
	 */
	private void loadComment(int type,QueryListInfo info,boolean isNeedDialog) {

		String fun = "/product/countCommentByProductId/";
		info.setStatus(type);
		HttpTask task = new HttpTask(this.getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult result) {
				if (null != result && null != result.getJsonObject()) {
					JSONObjectProxy jsonObject = result.getJsonObject();
					int success = jsonObject.getIntOrNull("success");
					String message = jsonObject.getStringOrNull("message");
					
					if (success == 0) {
						JSONObjectProxy packaeinfo = jsonObject
								.getJSONObjectOrNull("data");
						if (packaeinfo != null) {
							Gson gson_new = new Gson();
							CommentStatistics comments = gson_new.fromJson(
									packaeinfo.toString(),
									new TypeToken<CommentStatistics>() {
									}.getType());
							// The rate is multiplied by 100 and formatted with "#.00". Example:
							// 0.9567 gives "95.67%". Because the integer digit is optional, 0.004
							// gives ".40%". A total of 0 shows a placeholder and hides the flower.
							if (comments.getTotal_num() > 0) {
								DecimalFormat df = new DecimalFormat("#.00");
								good_rating.setText(df.format(comments.getGood_comment_rate() * 100.0)+"%");
								flower_satisfied.setVisibility(View.VISIBLE);
							} else {
								good_rating.setText("暂无");
								flower_satisfied.setVisibility(View.GONE);
							}
							// The comment section is shown only when the server returned at least
							// one comment.
							if(comments.getLast_comments()!=null&&comments.getLast_comments().size()>0){
								comment_layout.setVisibility(View.VISIBLE);
								adapter.setData(comments.getLast_comments());
							}else{
								comment_layout.setVisibility(View.GONE);
							}
						}
					} else {
						Toast.makeText(DoctorProfileActivity.this.getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int count, int progress) {
			}

			// Errors are ignored, so on failure the rating and comment area keep their layout
			// defaults.
			@Override
			public void onError(HttpError error) {
			}
		};

		Gson gson_new = new Gson();
		String jsonobject = gson_new.toJson(info);
		// The progress dialog shows only when the caller asks for it; load3Comments does not.
		task.setShow_progressbar(isNeedDialog);
		HttpSetting params = new HttpSetting();
		params.setFunctionId(fun);
		params.setUrl("http://shop.clinic.example");
		params.setType(ConstHttpProp.TYPE_JSON);
		params.setHttp_type(2);
		params.setJsonParams(jsonobject);
		task.executes(params);
	}
	/**
	 * Only a RESULT_OK from the gift screen finishes this screen, passing RESULT_OK back to its
	 * own caller. Every result is still forwarded to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == Gift) {

				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * show() is called before setContentView because AlertDialog installs its own content when
	 * first shown. Setting the custom layout afterwards keeps that install from replacing it.
	 */
	private void bindConfirmDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("绑定确认");
		TextView content = (TextView) window.findViewById(R.id.content);
		String msg = "确认绑定" + expert.getName() + "?";
		content.setText(msg);
		Button ok = (Button) window.findViewById(R.id.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bind request is sent with the doctor's signature, and the dialog closes
				// without waiting for the response.
				bindExpert(expert.getSignature());
				dlg.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		// Clearing these flags lets the dialog window take focus and the input method, and the
		// soft keyboard is then asked to be visible.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
}
