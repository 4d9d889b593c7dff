/*
 * Shows one doctor's profile page. On start it reads the doctor id from the launching intent and
 * binds the views. It then sends two independent HTTP requests: one for the doctor record and one
 * for comment statistics with the newest comments. The doctor response is parsed with Gson into
 * the shared doctor field and passed to setView. setView fills in the text, decides which
 * consultation entries are visible and wires click handlers that open other screens. Tapping the
 * graphic consultation entry calls getConsultingInfo, which asks the server about IM availability
 * and then opens either the chat screen (logging into the chat SDK first through login_em when
 * needed) or a consulting template screen.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.adapter.CommentAdapter;
import com.garlalin.bean.CallInfomation;
import com.garlalin.bean.CommentStatistics;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.QueryListInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.log.Log;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.CircularImage;
import com.garlalin.view.MyListView;

import java.text.NumberFormat;

public class UnbindDoctorProfileActivity extends BaseActivity {
	private TextView doctor_hospital, doctor_dept_title, doctor_level, consulting_count, doctor_dianzan, doctor_info_content;
	private TextView doctor_love, speciality_content, call_info, telephone_consult_price;
    private MyListView listview_doctor_comment;
	private CommentAdapter adapter;
    private TextView graphic_consult_price, btn_all_comment, good_rating;
	private TextView graphic_consultation_market;
	private CircularImage doctor_img;
	private ImageView speciality_arrow_down, info_arrow_down, flower_satisfied;
	private LinearLayout telephone_consultation, graphic_consultation, appointment, comment_layout;
	private RelativeLayout call_info_layout;
	/**
	 * doctor_id is 0 when the intent has no extra. The two max-line values are the current
	 * collapse thresholds for the description and the speciality texts. The arrow click handlers
	 * change them, and the post() runnables in setView read them.
	 */
	private int doctor_id, speciality_max_line = 3, desc_max_line = 6;
	/**
	 * Null until the doctor request succeeds. The graphic consultation listener that leads to
	 * getConsultingInfo is only attached inside setView, so that path runs after this field is
	 * set.
	 */
	private ExpertInfo doctor;
    /**
     * Read from the local user database in initView. It supplies the chat account, password,
     * nickname and avatar used by getConsultingInfo and login_em.
     */
    private UserProfileInfo userInfo;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.unbind_doctor_info);
    }

    @Override
	protected void init(Bundle savedInstanceState) {
		// A missing extra yields 0, and the profile request then asks for doctors/0.
		doctor_id = this.getIntent().getIntExtra("doctor_id", 0);
		setTitleText("医生详情");
		setTitleLeftBtn(R.string.back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initView must run before both loads, because their HTTP callbacks write into the views
		// and the adapter that it assigns.
		initView();
		loadDoctorInfo();
        load3Comments();
	}

    /**
     * Asks for the range 0 to 3 of this doctor's comments with source 1. Through loadComment, the
     * status becomes 0 and no progress bar is shown.
     */
    private void load3Comments() {
        QueryListInfo info = new QueryListInfo();
        info.setUser_id(getCurrentActivity().getUser_id());
        info.setValue(doctor_id);
        info.setStart(0);
        info.setEnd(3);
        info.setSource(1);
        int type = 0;
        loadComment(type, info, false);
    }

    private void initView() {
        flower_satisfied = (ImageView) this.findViewById(R.id.flower_satisfied);
        comment_layout = (LinearLayout) this.findViewById(R.id.comment_layout);
        consulting_count = (TextView) this.findViewById(R.id.consulting_count);
        good_rating = (TextView) this.findViewById(R.id.good_rating);
        btn_all_comment = (TextView) this.findViewById(R.id.btn_all_comment);
        btn_all_comment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getCurrentActivity(), DoctorCommentActivity.class);
                intent.putExtra("doctor_id", doctor_id);
                startActivity(intent);
            }
        });
        // MyListView is fed by a CommentAdapter, which loadComment fills later with the newest
        // comments.
        listview_doctor_comment = (MyListView) this.findViewById(R.id.listview_doctor_comment);
        adapter = new CommentAdapter(getCurrentActivity());
        listview_doctor_comment.setAdapter(adapter);
        // Looked up by patient id. getConsultingInfo does nothing when this turns out null.
        userInfo = UserDBHelper.getUser(getCurrentActivity().getPatient_id(), getCurrentActivity());
        doctor_img = (CircularImage) this.findViewById(R.id.doctor_avatar_img);
        doctor_img.setFocusable(true);
        doctor_img.setFocusableInTouchMode(true);
        doctor_img.requestFocus();
        doctor_hospital = (TextView) this.findViewById(R.id.doctor_hospital);
        doctor_dept_title = (TextView) this.findViewById(R.id.doctor_department_title);
        doctor_level = (TextView) this.findViewById(R.id.doctor_level);
        doctor_dianzan = (TextView) this.findViewById(R.id.doctor_dianzan);
        doctor_love = (TextView) this.findViewById(R.id.doctor_love);
        info_arrow_down = (ImageView) this.findViewById(R.id.info_arrow_down);
        doctor_info_content = (TextView) this.findViewById(R.id.doctor_info_content);
        info_arrow_down.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Toggles between collapsed and expanded. Example with 10 lines: the first click
                // sees 10 > 6, shows all 10 lines and raises the threshold to 10. The next click
                // sees 10 > 10 as false, so it collapses back to 6 lines and resets the threshold.
                if (doctor_info_content.getLineCount() > desc_max_line) {
                    doctor_info_content.setMaxLines(doctor_info_content.getLineCount());
                    desc_max_line = doctor_info_content.getLineCount();
                    info_arrow_down.setImageResource(R.drawable.arrow_up);
                } else {
                    doctor_info_content.setMaxLines(6);
                    desc_max_line = 6;
                    info_arrow_down.setImageResource(R.drawable.arrow_down);
                }
            }
        });
        speciality_content = (TextView) this.findViewById(R.id.speciality_content);
        speciality_arrow_down = (ImageView) this.findViewById(R.id.speciality_arrow_down);
        speciality_arrow_down.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same toggle as the description, with a collapsed height of 3 lines. Example with
                // 5 lines: the first click expands to 5 and sets the threshold to 5, and the
                // second click restores 3.
                if (speciality_content.getLineCount() > speciality_max_line) {
                    speciality_content.setMaxLines(speciality_content.getLineCount());
                    speciality_max_line = speciality_content.getLineCount();
                    speciality_arrow_down.setImageResource(R.drawable.arrow_up);
                } else {
                    speciality_content.setMaxLines(3);
                    speciality_max_line = 3;
                    speciality_arrow_down.setImageResource(R.drawable.arrow_down);
                }
            }
        });
        call_info = (TextView) this.findViewById(R.id.call_info);
        call_info_layout = (RelativeLayout) this.findViewById(R.id.call_info_layout);
        // Hidden until setView decides from the call information whether the row has anything to
        // show.
        call_info_layout.setVisibility(View.GONE);
        graphic_consultation = (LinearLayout) this.findViewById(R.id.graphic_consultation);
        graphic_consult_price = (TextView) this.findViewById(R.id.graphic_consultation_price);
        graphic_consultation_market = (TextView) this.findViewById(R.id.graphic_consultation_market);
        telephone_consultation = (LinearLayout) this.findViewById(R.id.telephone_consultation_view);
        appointment = (LinearLayout) this.findViewById(R.id.appointment);
    }

    /**
     * Called only from the doctor request callback with a non-null record. It fills the header,
     * prices and texts, and sets the visibility of the IM, phone and booking entries.
     */
    private void setView(final ExpertInfo expert) {
        setTitleText(expert.getName());
        doctor_hospital.setText(expert.getHospital());
        doctor_dept_title.setText(expert.getDepartment() == null ? "" : expert.getDepartment());
        doctor_level.setText(expert.getLevel() == null ? "" : expert.getLevel());
        // The like count is stored as plain digits. praise later parses this text back with
        // Integer.valueOf.
        doctor_dianzan.setText("" + expert.getLikes_count());
        doctor_dianzan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Users flagged as tourists are sent to the login screen instead of sending a
                // like.
                boolean isTourists = DirectAccessManagerImpl.getInstance()
                        .isTourists(getCurrentActivity());
                if (isTourists) {
                    Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    praise(expert);
                }

            }
        });
        call_info_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getCurrentActivity(), CallInformationActivity.class);
                // Null memo fields become empty strings, so the call information screen always
                // receives string extras.
                intent.putExtra("ci_memo", expert.getCi_memo() == null ? "" : expert.getCi_memo());
                intent.putExtra("ci_memo_change_log", expert.getCi_memo_change_log() == null ? "" : expert.getCi_memo_change_log());
                intent.putParcelableArrayListExtra("call_informations", expert.getCall_informations());
                startActivity(intent);
            }
        });
        // Glide loads the avatar asynchronously and shows the default photo until the image
        // arrives.
        Glide.with(this)
                .load(expert.getAvatar_url())
                .placeholder(R.drawable.default_user_photo)
                .into(doctor_img);

		graphic_consultation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean isTourists = DirectAccessManagerImpl.getInstance()
						.isTourists(getCurrentActivity());
				if (isTourists) {
					Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
                    // The server is asked about IM status before any chat screen opens.
                    getConsultingInfo();
				}
			}
		});

		telephone_consultation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), PhoneChatActivity.class);
				intent.putExtra("expert", expert);
				startActivity(intent);
			}
		});
		appointment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getCurrentActivity(), AppointmentPlusActivity.class);
				intent.putExtra("info", expert);
				startActivity(intent);
			}
		});
		telephone_consult_price = (TextView) this.findViewById(R.id.telephone_consultation_price);
		telephone_consult_price.setText(expert.getPhone_price() + "元/次");
		// IM needs only the "im" capability. Phone and booking also require the doctor's service
		// type to equal "service". The doctor field and expert are the same object when this is
		// reached from loadDoctorInfo.
		if(expert != null && expert.canService("im")){
			graphic_consultation.setVisibility(View.VISIBLE);
		}
		else{
			graphic_consultation.setVisibility(View.GONE);
		}
		if(expert != null &&  "service".equals(doctor.getService_type()) && expert.canService("phone")){
			telephone_consultation.setVisibility(View.VISIBLE);
		}else{
			telephone_consultation.setVisibility(View.GONE);
		}
		if(expert != null && "service".equals(doctor.getService_type()) && expert.canService("booking")){
			appointment.setVisibility(View.VISIBLE);
		}
		else{
			appointment.setVisibility(View.GONE);
		}
		graphic_consult_price.setText(expert.getIm_price() + "元/次");
		// The market price is drawn struck through next to the actual IM price.
		graphic_consultation_market.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		graphic_consultation_market.setText(expert.getIm_market_price() + "元/次");
		// A blank description falls back to hospital, department and name joined with a suffix. If
		// any of those three is null, the layout's default text stays.
		if (expert.getDescription() != null && !"".equals(expert.getDescription().trim())) {
			doctor_info_content.setText(expert.getDescription());
		} else if (expert.getHospital() != null && expert.getDepartment() != null
				&& expert.getName() != null) {
            doctor_info_content.setText(expert.getHospital() + expert.getDepartment() + expert.getName() + "医生");
		}
		// The line count is read after layout, because a TextView that has not been laid out
		// reports 0 lines. The arrow is shown only when the text is longer than the collapse
		// threshold.
		doctor_info_content.post(new Runnable() {

			@Override
			public void run() {
				if (doctor_info_content.getLineCount() > desc_max_line) {
					info_arrow_down.setVisibility(View.VISIBLE);
				} else {
					info_arrow_down.setVisibility(View.GONE);
				}
			}
		});
		if (expert.getSpeciality() != null && !"".equals(expert.getSpeciality().trim())) {
			speciality_content.setText(expert.getSpeciality());
		} else {
			speciality_content.setText("暂无");
		}
		// Same deferred check for the speciality text against its 3-line threshold.
		speciality_content.post(new Runnable() {

			@Override
			public void run() {
				if (speciality_content.getLineCount() > speciality_max_line) {
					speciality_arrow_down.setVisibility(View.VISIBLE);
				} else {
					speciality_arrow_down.setVisibility(View.GONE);
				}
			}
		});
		// Tourists go to login. Other users open the donations screen for this doctor's id.
		doctor_love.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean isTourists = DirectAccessManagerImpl.getInstance()
						.isTourists(getCurrentActivity());
				if (isTourists) {
					Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(UnbindDoctorProfileActivity.this, LoveDonationsActivity.class);
					intent.putExtra("doctor_id", expert.getId());
					startActivity(intent);
				}
			}
		});
		// A negative consulting count leaves the layout's placeholder text in place.
		if(expert.getConsulting_count() >= 0){
			consulting_count.setText(String.valueOf(expert.getConsulting_count()));
		}
        btn_all_comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getCurrentActivity(), DoctorCommentActivity.class);
                intent.putExtra("doctor_id", doctor_id);
                startActivity(intent);
            }
        });
		// If call slots exist, the row shows the first slot's weekday and duration followed by an
		// ellipsis. If there are no slots but the memo is non-empty, the row is shown with empty
		// text. Otherwise the row stays hidden.
		if (doctor.getCall_informations()!=null && doctor.getCall_informations().size() > 0) {
			CallInfomation info = doctor.getCall_informations().get(0);
			call_info.setText(info.getWeekday() + info.getDuration() + "...");
			call_info_layout.setVisibility(View.VISIBLE);
		} else if (doctor.getCi_memo() != null && !doctor.getCi_memo().equals("")) {
			call_info.setText("");
			call_info_layout.setVisibility(View.VISIBLE);
		} else {
			call_info_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the doctor record by id and, on success, stores it in the doctor field before
	 * rendering it through setView.
	 */
	private void loadDoctorInfo() {
		HttpTask httpTask = new HttpTask(this) {
			public void onStart() {
			}

			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy result_obj = result.getJsonObject();
					// In this API a "success" value of 0 marks success. Any other value shows the
					// server's message.
					int errorCode = result_obj.getIntOrNull("success");
					String errorMsg = result_obj.getStringOrNull("message");
					if (errorCode == 0) {
						JSONObjectProxy data_obj = result_obj.getJSONObjectOrNull("data");
						Gson gson = new Gson();
						doctor = gson.fromJson(data_obj.toString(), ExpertInfo.class);
						if (doctor != null)
							setView(doctor);
					} else {
						Toast.makeText(getCurrentActivity(), errorMsg, Toast.LENGTH_SHORT).show();
					}
				}

			}

			public void onError(HttpError error) {
				// Only error code 101 produces a toast. Other failures leave the page as
				// initialized.
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onProgress(int progress, int all) {
			}

		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("doctors/" + doctor_id);
		httpSetting.setUrl("https://work.service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

    /**
     * Any existing chat session is logged out first, so the login uses this patient's stored chat
     * credentials. Only the success callback acts.
     */
    private void login_em(final ExpertInfo expert) {
        if (EMChat.getInstance().isLoggedIn()) EMChatManager.getInstance().logout();
        EMChatManager.getInstance().login(
                userInfo.getEasemob_account(),
                userInfo.getEasemob_password(), new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // The SDK callback is moved to the UI thread before it sets the nickname
                        // and starts the chat activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EMChatManager.getInstance().updateCurrentUserNick(userInfo.getNickname());
                                Log.i("main", "登陆聊天服务器成功！");
                                Intent intent = new Intent(UnbindDoctorProfileActivity.this, ChatActivity.class);
                                intent.putExtra("expert", expert);
                                String my_avator = userInfo.getAvatar_url();
                                intent.putExtra("my_remote_avator", my_avator);
                                // The extras match the ones getConsultingInfo sends when the user
                                // is already logged in, plus the patient's own avatar URL.
                                intent.putExtra("chat_type", 1);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
    }

    /**
     * Sends a like for the doctor and, on success, raises the shown count by one.
     */
    private void praise(final ExpertInfo expert) {
        HttpTask httpTask = new HttpTask(this) {
            public void onStart() {

            }

            public void onEnd(HttpResult result) {
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy result_obj = result.getJsonObject();
                    int errorCode = result_obj.getIntOrNull("success");
                    String errorMsg = result_obj.getStringOrNull("message");
                    if (errorCode == 0) {
                        // The parsed text is incremented first and then overwritten from the
                        // expert's own incremented count. Example: with 5 likes, both steps end
                        // with "6" shown and expert holding 6.
                        int num = Integer.valueOf(doctor_dianzan.getText().toString());
                        doctor_dianzan.setText("" + (num + 1));
                        expert.setLikes_count(expert.getLikes_count() + 1);
                        doctor_dianzan.setText("" + expert.getLikes_count());
                    } else {
                        Toast.makeText(UnbindDoctorProfileActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int progress, int all) {

            }

        };
        HttpSetting httpSetting = new HttpSetting();
        // Uses the same http type 2 as the comment request, unlike the plain doctor lookup.
        httpSetting.setFunctionId("/doctors/" + expert.getId() + "/likes");
        httpSetting.setUrl("https://work.service.example/api/v4/");
        httpSetting.setHttp_type(2);
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    /**
     * type is written into the query's status. The whole query object is serialized to JSON and
     * sent as the request parameters. show controls whether HttpTask displays its progress bar.
     */
    private void loadComment(int type, QueryListInfo info, final boolean show) {
        String fun = "/product/countCommentByProductId/";
        info.setStatus(type);
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            public void onStart() {

            }

            public void onEnd(HttpResult result) {
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy result_obj = result.getJsonObject();
                    int errorCode = result_obj.getIntOrNull("success");
                    String errorMsg = result_obj.getStringOrNull("message");
                    if (errorCode == 0) {
                        JSONObjectProxy data_obj = result_obj.getJSONObjectOrNull("data");
                        if (data_obj != null) {
                            Gson gson_new = new Gson();
                            CommentStatistics comments = gson_new.fromJson(data_obj.toString(), new TypeToken<CommentStatistics>() {
                            }.getType());
                            // The good rate uses a percent format with at least two decimals. For
                            // example, 0.9 is shown as 90.00%. With no comments at all, a
                            // placeholder text is shown and the flower icon is hidden.
                            if (comments.getTotal_num() > 0) {
                                NumberFormat format = NumberFormat.getPercentInstance();
                                //设置该格式化工具的最小小数位数。
                                format.setMinimumFractionDigits(2);
                                good_rating.setText(format.format(comments.getGood_comment_rate()));
                                flower_satisfied.setVisibility(View.VISIBLE);
                            } else {
                                good_rating.setText("暂无");
                                flower_satisfied.setVisibility(View.GONE);
                            }
                            // The comment section is shown only when at least one recent comment
                            // comes back, and the adapter receives that list.
                            if (comments.getLast_comments() != null && comments.getLast_comments().size() > 0) {
                                comment_layout.setVisibility(View.VISIBLE);
                                adapter.setData(comments.getLast_comments());
                            } else {
                                comment_layout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            // Failures are ignored here, so the rating and comment views keep their layout
            // defaults.
            public void onError(HttpError error) {

            }

            @Override
            public void onProgress(int progress, int all) {

            }

        };
        Gson gson = new Gson();
        String jsonobject = gson.toJson(info);
        httpTask.setShow_progressbar(show);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId(fun);
        httpSetting.setUrl("https://mall.service.example");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);
        httpSetting.setJsonParams(jsonobject);
        httpTask.executes(httpSetting);
    }

    /**
     * Asks the server for this doctor's IM state, then routes to chat, login, the template screen
     * or a toast.
     */
    private void getConsultingInfo() {
        HttpTask httpTask = new HttpTask(this) {
            public void onStart() {
            }

            public void onEnd(HttpResult result) {
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy result_obj = result.getJsonObject();
                    int errorCode = result_obj.getIntOrNull("success");
                    String errorMsg = result_obj.getStringOrNull("message");
                    if (errorCode == 0) {
                        JSONObjectProxy dataObj = result_obj.getJSONObjectOrNull("data");
                        // Missing fields default to not chatted, price 0.00 and IM disabled, so an
                        // absent flag leads to the disabled toast.
                        boolean hasChatted = dataObj.getBooleanOrNull("has_chatted") == null ? false : dataObj.getBooleanOrNull("has_chatted");
                        double im_price = dataObj.getDoubleOrNull("im_price") == null ? 0.00 : dataObj.getDoubleOrNull("im_price");
                        int enable_im = dataObj.getIntOrNull("doctor_enable_im") == null ? 0 : dataObj.getIntOrNull("doctor_enable_im");
                        String source = dataObj.getStringOrNull("source");

                        // Decision order: IM disabled shows a toast. A previous chat goes to the
                        // chat screen, which needs non-blank chat credentials and logs in first
                        // when the SDK has no session. No previous chat goes to the template
                        // screen.
                        if (enable_im == 1) {
                            if (hasChatted) {
                                // If no local user record was found, nothing happens and no
                                // message is shown.
                                if (userInfo != null) {
                                    if (userInfo.getEasemob_account() != null && !userInfo.getEasemob_account().trim().equals("")
                                            && userInfo.getEasemob_password() != null && !userInfo.getEasemob_password().trim().equals("")) {
                                        if (EMChat.getInstance().isLoggedIn()) {
                                            Intent intent = new Intent(UnbindDoctorProfileActivity.this, ChatActivity.class);
                                            intent.putExtra("expert", doctor);
                                            intent.putExtra("chat_type", 1);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        } else {
                                            login_em(doctor);
                                        }
                                    } else {
                                        Toast.makeText(UnbindDoctorProfileActivity.this, "咨询服务暂不可用", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Intent intent = new Intent(getCurrentActivity(), ConsultingTemplateActivity.class);
                                // The price from this response replaces the doctor's IM price
                                // before the record is handed to the template screen, together
                                // with the server's source string.
                                doctor.setIm_price(im_price);
                                intent.putExtra("expert", doctor);
                                intent.putExtra("source", source);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(getCurrentActivity(), "该医生图文咨询服务不可用或者已关闭", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Unlike the other requests, an empty or non-JSON result here also shows the
                    // network error toast.
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int progress, int all) {
            }

        };
        HttpSetting httpSetting = new HttpSetting();
        // The path is built from the id inside the loaded doctor record, not from doctor_id.
        httpSetting.setFunctionId("doctors/" + doctor.getId() + "/im_new");
        httpSetting.setUrl("https://work.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }
}
