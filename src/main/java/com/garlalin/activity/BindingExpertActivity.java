/*
 * Lets a patient bind to a doctor by scanning a QR code or typing its serial number, then rebuilds
 * the locally stored user, clinic and doctor data. The button opens a dialog, and each of its two
 * choices starts a screen with request code Expert. onActivityResult passes the returned serial to
 * bindExpert, which posts it to the server. On success, bindExpert clears the local tables and
 * unread chat counts, collects gift titles, and hands them to loadPatientPackageInfo, which
 * refetches and stores the package data and syncs last messages through updateMessage. The
 * activity then opens the gift screen with request code Gift, or finishes with RESULT_OK.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.PatientPackageInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.CommonUtils;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingExpertActivity extends BaseActivity{
	private Button scan_qr_code;
	/**
	 * Request code shared by the scanner and the manual-input screen, so onActivityResult treats a
	 * result from either one as a serial to bind.
	 */
	private static final int Expert = 11;// 扫描二维码
	/**
	 * Request code for the gift screen; a RESULT_OK from it closes this activity with RESULT_OK as
	 * well.
	 */
	private static final int Gift = 13;//查看红包

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.expert_bind_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.my_doctor);
		// The back button closes the activity without setting a result.
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}
	//初始化控件，并做处理
	private void initView() {
		scan_qr_code = (Button) findViewById(R.id.scan_qr_code);
		scan_qr_code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping only opens the choice dialog; the bind request starts later, from
				// onActivityResult.
				showDialog();
			}
		});
	}
	/**
	 * 绑定专家
	 */
	
	private void bindExpert(String qcode) {
	    // The serial is sent as busicard_sn in a JSON body; a JSONException while building it is
	    // only printed.
	    JSONObject params = new JSONObject();
	    try {
			params.put("busicard_sn", qcode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    HttpTask task = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int current, int count) {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int code = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					// A success value of 0 means the bind worked; any other value shows the
					// server's message as a toast and changes nothing locally.
					if (code == 0) {
						// The local user, clinic and doctor tables and all unread counts are
						// cleared before the follow-up request, so loadPatientPackageInfo fills
						// them from scratch; if that request fails or returns no data, they stay
						// empty.
						UserDBHelper.delAll(getCurrentActivity());
						ClinicDBHelper.delAll(getCurrentActivity());
						ExpertDBHelper.delAllExpert(getCurrentActivity());
						EMChatManager.getInstance().resetAllUnreadMsgCount();
						// Each element of data adds its title to the gift list; an element that
						// throws is logged and skipped, and a missing or empty array gives an
						// empty list.
						JSONArrayPoxy dates = json.getJSONArrayOrNull("data");
						ArrayList<String> list = new ArrayList<String>();
						if(dates !=null &&dates.length() > 0){
							int len = dates.length();
							for (int i = 0; i< len;i++){
								JSONObjectProxy obj;
								try {
									obj = dates.getJSONObject(i);
									 String title =  obj.getStringOrNull("title");
									 list.add(title);
								} catch (JSONException e) {
									Log.e("bindExpert", e.toString());
								}
								
							}
						}
						// Whether this list is empty decides, after loading, between opening the
						// gift screen and finishing.
						loadPatientPackageInfo(list);

					} else {
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}

				}
			}

			@Override
			public void onError(HttpError error) {
				// Only error code 101 produces a toast; any other error gives no feedback.
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}

			}
		};
		HttpSetting setting = new HttpSetting();
		setting.setJsonParams(params.toString());
		setting.setFunctionId("/myself/bind_doctor");
		setting.setUrl("https://work.service.example/api/v4/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(2);
		task.executes(setting);

	}
	
	/**
	 * Fetches the patient's package data with no parameters and with the progress bar hidden,
	 * writes each part to the local tables, then decides how the activity ends.
	 */
	private void loadPatientPackageInfo(final ArrayList<String> list) {
		HttpTask task = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int current, int count) {

			}

			@Override
			public void onEnd(HttpResult result) {
				if(result!=null&&result.getJsonObject()!=null){
					JSONObjectProxy json = result.getJsonObject();
					int code = json.getIntOrNull("success");
					if (code==0){
						JSONObjectProxy data = json.getJSONObjectOrNull("data");
						if(data!=null){
							Gson gson = new Gson();
							// Gson maps the data object onto PatientPackageInfo; each of its parts
							// below is stored only when present.
							PatientPackageInfo pif = gson.fromJson(data.toString() , new TypeToken<PatientPackageInfo>(){}.getType()  );
							if(pif!=null){
								if(pif.getMyself()!=null)
								UserDBHelper.insertUser(pif.getMyself(), getCurrentActivity());
								if(pif.getClinic()!=null){
									// The clinic is stamped with the current patient id before
									// insert so it is stored under this patient.
									pif.getClinic().setPatient_id(getPatient_id());
									ClinicDBHelper.insertClinic(pif.getClinic(), getCurrentActivity());
								}
								if(pif.getDoctors()!=null&&pif.getDoctors().size()>0){
									// updateMessage runs only when at least one doctor came back,
									// since it looks doctors up in the table just written.
									ExpertDBHelper.insertOrUpdateExpert(pif.getDoctors(), getPatient_id(), getCurrentActivity());
									updateMessage();
								}
								// Two outcomes: for example, two gift titles open
								// GiftReceiveActivity and wait for result Gift, while an empty
								// list finishes at once with RESULT_OK. A nonzero success or a
								// null data object leaves the activity open.
								if(list!=null&&list.size()>0){
									Intent intent = new Intent(getCurrentActivity(),GiftReceiveActivity.class);
									intent.putExtra("values", list);
									startActivityForResult(intent,Gift);
								}else {
									Intent i = new Intent();
								    setResult(RESULT_OK, i);
									finish();
								}
								
							}
						}
					}
				}
			}

			@Override
			public void onError(HttpError error) {
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		task.setShow_progressbar(false);
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("myself/packed_info");
		setting.setUrl("https://work.service.example/api/v4/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		task.executes(setting);

	}
	
	
	// 用各会话的最后一条消息更新本地专家列表
	public void updateMessage() {
        // Nothing is updated while the chat client is not connected.
        if (EMChatManager.getInstance().isConnected()) {
            Hashtable<String, EMConversation> conversations = EMChatManager
                    .getInstance().getAllConversations();
            Collection<EMConversation> cam = conversations.values();
            EMConversation temp;
            Iterator<EMConversation> ite = cam.iterator();
            String easemob_account = null;
            while (ite.hasNext()) {
                temp = ite.next();
                easemob_account = temp.getUserName();
                // Conversations with no messages or a blank user name are skipped.
                if (temp.getMsgCount() > 0
                        && easemob_account != null
                        && !easemob_account.trim().equals("")) {
                	// Only conversations whose user name matches a stored doctor of this patient
                	// are written back.
                	ExpertInfo eii = ExpertDBHelper.getExpert(getPatient_id(), easemob_account,
                            getCurrentActivity());
                    if (null != eii) {
                        EMMessage last = temp.getLastMessage();
                        eii.setLastmessage(CommonUtils.getMessageDigest(last, getCurrentActivity()));
                        eii.setLast_time(last.getMsgTime());
                        // Fail flag: 1 for a failed send, 2 for a send in progress, 0 for a sent
                        // message, 3 otherwise; a message received from the doctor is never SEND,
                        // so it gets 3 whatever its status.
                        if (last.direct == EMMessage.Direct.SEND
                                && last.status == EMMessage.Status.FAIL) {
                            eii.setFail(1);
                        } else if (last.direct == EMMessage.Direct.SEND
                                && last.status == EMMessage.Status.INPROGRESS) {
                            eii.setFail(2);
                        } else if (last.direct == EMMessage.Direct.SEND
                                && last.status == EMMessage.Status.SUCCESS) {
                            eii.setFail(0);
                        } else {
                            eii.setFail(3);
                        }
                        // The stored unread count is copied from the conversation along with the
                        // digest and time set above.
                        eii.setUnread(temp.getUnreadMsgCount());
                        ExpertDBHelper.updateExpertLastMessage(getPatient_id(), eii,
                                getCurrentActivity());
                    } else {
                        if ("admin".equals(easemob_account)) {
                            eii = new ExpertInfo();
                            eii.setName("系统消息");
                        }
                    }
                }
            }
        }
    }
	
	
	
	// 为还没有消息的专家保存一条欢迎消息
	private void saveInitMessage() {
        UserProfileInfo user = UserDBHelper.getUser(getPatient_id(),
                getCurrentActivity());
        List<ExpertInfo> experts = ExpertDBHelper.getExpertList(getPatient_id(),
                getCurrentActivity());
        if (experts != null) {
            for (ExpertInfo eii : experts) {
                if(eii.getLastmessage() == null || "".equals(eii.getLastmessage())){
                	if("big_doctor".equals(eii.getService_level_enum())){
                		eii.setLastmessage("您好，我是"+eii.getHospital()+eii.getDepartment()+"的"+eii.getLevel()+" "+eii.getName()+"。您有任何疑难问题都可以向我咨询");
                	}else if("private_doctor".equals(eii.getService_level_enum())){
                		eii.setLastmessage("您好，我是"+eii.getHospital()+eii.getDepartment()+"的"+eii.getLevel()+" "+eii.getName()+"。您有任何健康方面的问题都可以向我咨询，让我们为了您的健康共同努力！");
                	}else if("special_invited".equals(eii.getService_level_enum())){
                		eii.setLastmessage("您好，我是"+eii.getHospital()+eii.getDepartment()+"的"+eii.getLevel()+" "+eii.getName()+"。您有任何健康方面的问题都可以向我咨询，让我们为了您的健康共同努力！");
                	}else if("customer_service".equals(eii.getService_level_enum())){
                		eii.setLastmessage("您好，我是星辰客服，您有任何问题都可以随时问我，我将全力为您服务。");
                	}else{
                		eii.setLastmessage("您好，我是"+eii.getHospital()+eii.getDepartment()+"的"+eii.getLevel()+" "+eii.getName()+"。您有任何健康方面的问题都可以向我咨询，让我们为了您的健康共同努力！");
                	}
                
                    // The greeting is stored as a message received from the doctor's chat account,
                    // carrying a random id, the doctor's stored last time and status SUCCESS. The
                    // user row must exist, because its account is read without a null check.
                    EMMessage message = EMMessage
                            .createReceiveMessage(EMMessage.Type.TXT);
                    message.setFrom(eii.getEasemob_account());
                    message.setTo(user.getEasemob_account());
                    message.setMsgId(UUID.randomUUID().toString());
                    TextMessageBody txtBody = new TextMessageBody(
                            eii.getLastmessage());
                    message.addBody(txtBody);
                    message.setMsgTime(eii.getLast_time());
                    message.status = EMMessage.Status.SUCCESS;
                    EMChatManager.getInstance().saveMessage(message, false);
                    // The doctor's row gets the same greeting as its last message, so it has a
                    // last message on the next pass.
                    ExpertDBHelper.updateExpertLastMessage(
                            getCurrentActivity().getPatient_id(), eii,
                            getCurrentActivity());
                }
            }
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled scan or gift screen leaves this activity open.
		if (resultCode==RESULT_OK) {
			if(requestCode==Expert){
				String busicard_sn = "";
				// Both branches read SCAN_RESULT, so a serial from manual input (format "input")
				// is used the same way as a scanned one.
				String resultCodeForm = data
						.getStringExtra("SCAN_RESULT_FORMAT");
				if ("input".equals(resultCodeForm)) {
					busicard_sn = data.getStringExtra("SCAN_RESULT");
				} else {
					busicard_sn = data.getStringExtra("SCAN_RESULT");
				}
				// A null serial skips the request; an empty string is still sent.
				if(busicard_sn!=null){
					bindExpert(busicard_sn);
				}
			}else if(requestCode==Gift){
				Intent i = new Intent();
			    setResult(RESULT_OK, i);
				finish();
			}
				
		}
		// The superclass receives every result, whether or not it was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Builds the choice dialog by putting a custom layout into the window of an AlertDialog after
	 * it is shown; each button starts its screen with request code Expert and dismisses the
	 * dialog.
	 */
	private void showDialog(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口里的布局
		window.setContentView(R.layout.dialog_select_layout);
		Button scan_code=(Button) window.findViewById(R.id.scan_code);
		Button input_code=(Button) window.findViewById(R.id.input_code);
		scan_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 扫描二维码
				Intent intent = new Intent(BindingExpertActivity.this, CaptureActivity.class);
				intent.putExtra("scan_type", "weixing");
				intent.setAction("com.google.zxing.client.android.SCAN");
				startActivityForResult(intent, Expert);
				dlg.dismiss();
			}
		});
		input_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 手动输入编号
				Intent intent = new Intent(BindingExpertActivity.this, BarcodeInputActivity.class);
				startActivityForResult(intent, Expert);
				dlg.dismiss();
			}
		});
		// Clearing these flags lets the dialog window take focus and the soft keyboard, and
		// SOFT_INPUT_STATE_VISIBLE asks for the keyboard to be shown.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	}
	
	
	
	
}
