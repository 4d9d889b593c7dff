/*
 * Shows where a phone consultation with one expert stands, and moves it forward through the
 * server. onResume fetches the current status with get_call. get_call, call and cancel_call each
 * read call_status from a successful reply, store it in the call_status field and pick one of the
 * setPhoneState*View methods, which switch the step panels, tips and action button. A click on the
 * action button reads that stored status. "available" checks the doctor's prices and then either
 * sends a call request or opens the card-purchase screen, while "idle" and "applying" ask for
 * confirmation before cancel_call. Results from the bind-phone and purchase screens come back
 * through onActivityResult. Every request path is built from expert.getId(), so the "expert"
 * intent extra must be present.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

public class PhoneChatActivity extends BaseActivity {

    /**
     * Step panels: the Available view shows the first, Idle and Applying the second, Confirmed the
     * third, and the fallback view hides all three.
     */
    private LinearLayout phone_state_1, phone_state_2, phone_state_3;
    private LinearLayout phone_text_state;
    private TextView apply_for_phone;
    private TextView phone_apply, confirm_time, call_doctor;
    private TextView phone_tip1, phone_tip2, phone_tip3;
    private ExpertInfo expert;
    /**
     * Last status string the server returned; it is null until the first successful reply, so a
     * click before then matches no branch and does nothing.
     */
    private String call_status;
    /**
     * Request codes for the two screens started for a result; onActivityResult tells their replies
     * apart by these values, so they must differ.
     */
    public static final int BindPhoneRequestCode = 128;
    public static final int REQUEST_BUY_PHONE_CONSULT_CARD = 129;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.phone_chat_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The same ExpertInfo object is later passed to the history and purchase screens, and
        // refreshDoctorPrice writes fresh prices into it.
        expert = getIntent().getParcelableExtra("expert");
        setTitleText(R.string.phone_card_title);
        setTitleLeftBtn(R.string.back, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the history list for this same expert; returning from it triggers onResume and so
        // a fresh status fetch.
        setTitleBtnRight(R.string.phone_service_history, new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneChatActivity.this, PhoneHistoryListActivity.class);
                intent.putExtra("expert", expert);
                startActivity(intent);
            }
        });
        // Binds the views before any status reply can arrive, since every reply callback writes to
        // these fields.
        initView();
    }

    private void initView() {
        phone_state_1 = (LinearLayout) findViewById(R.id.phone_state_1);
        phone_state_2 = (LinearLayout) findViewById(R.id.phone_state_2);
        phone_state_3 = (LinearLayout) findViewById(R.id.phone_state_3);
        phone_text_state = (LinearLayout) findViewById(R.id.phone_text_state);
        phone_apply = (TextView) findViewById(R.id.phone_apply);
        confirm_time = (TextView) findViewById(R.id.confirm_time);
        call_doctor = (TextView) findViewById(R.id.call_doctor);
        phone_tip1 = (TextView) findViewById(R.id.phone_tip1);
        phone_tip2 = (TextView) findViewById(R.id.phone_tip2);
        phone_tip3 = (TextView) findViewById(R.id.phone_tip3);
        apply_for_phone = (TextView) findViewById(R.id.apply_for_phone);
        apply_for_phone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action depends on the stored status: "available" starts the price check,
                // while "idle" and "applying" both go through the cancel confirmation.
                if ("available".equals(call_status)) {
                    refreshDoctorPrice();
                } else if ("idle".equals(call_status)) {
                    cancelConfirmDialog();
                } else if ("applying".equals(call_status)) {
                    cancelConfirmDialog();
                } else if ("confirmed".equals(call_status)) {

                }
            }
        });
        // The button stays hidden until a successful status reply makes it visible in one of the
        // onEnd callbacks.
        apply_for_phone.setVisibility(View.GONE);
    }

    // 电话申请
    private void setPhoneStateAvailableView() {
        // Available state: the button offers to apply, step one is the only highlighted label, and
        // only the first tip shows.
        apply_for_phone.setText(R.string.apply_for_telephone_booking);
        apply_for_phone.setBackgroundColor(getResources().getColor(
                R.color.phone_call_color1));
        phone_state_1.setVisibility(View.VISIBLE);
        phone_state_2.setVisibility(View.GONE);
        phone_state_3.setVisibility(View.GONE);
        phone_text_state.setVisibility(View.VISIBLE);
        phone_apply.setTextColor(getResources().getColor(
                R.color.hilight_background_color));
        confirm_time.setTextColor(getResources().getColor(
                R.color.item_text_color));
        call_doctor.setTextColor(getResources().getColor(
                R.color.item_text_color));
        phone_tip1.setVisibility(View.VISIBLE);
        phone_tip2.setVisibility(View.GONE);
        phone_tip3.setVisibility(View.GONE);
    }

    // 约医生说
    private void setPhoneStateIdleView() {
        // Idle has the same layout as Applying: the button offers to cancel, the second panel and
        // tip show, and the first two step labels are highlighted.
        apply_for_phone.setText(R.string.cancel_apply);
        apply_for_phone.setBackgroundColor(getResources().getColor(
                R.color.phone_call_color2));
        phone_state_1.setVisibility(View.GONE);
        phone_state_2.setVisibility(View.VISIBLE);
        phone_state_3.setVisibility(View.GONE);
        phone_text_state.setVisibility(View.VISIBLE);
        phone_apply.setTextColor(getResources().getColor(
                R.color.hilight_background_color));
        confirm_time.setTextColor(getResources().getColor(
                R.color.hilight_background_color));
        call_doctor.setTextColor(getResources().getColor(
                R.color.item_text_color));
        phone_tip1.setVisibility(View.GONE);
        phone_tip2.setVisibility(View.VISIBLE);
        phone_tip3.setVisibility(View.GONE);
    }

    // 约医生说
    private void setPhoneStateApplyingView() {
        // Identical to the Idle view, so both statuses look the same and both lead to the cancel
        // dialog on click.
        apply_for_phone.setText(R.string.cancel_apply);
        apply_for_phone.setBackgroundColor(getResources().getColor(
                R.color.phone_call_color2));
        phone_state_1.setVisibility(View.GONE);
        phone_state_2.setVisibility(View.VISIBLE);
        phone_state_3.setVisibility(View.GONE);
        phone_text_state.setVisibility(View.VISIBLE);
        phone_apply.setTextColor(getResources().getColor(
                R.color.hilight_background_color));
        confirm_time.setTextColor(getResources().getColor(
                R.color.hilight_background_color));
        call_doctor.setTextColor(getResources().getColor(
                R.color.item_text_color));
        phone_tip1.setVisibility(View.GONE);
        phone_tip2.setVisibility(View.VISIBLE);
        phone_tip3.setVisibility(View.GONE);
    }

    // 医生来电
    private void setPhoneStateConfirmedView() {
        // Confirmed state: the action button is hidden, so no click action is reachable; all three
        // step labels are highlighted and the third tip shows.
        apply_for_phone.setVisibility(View.GONE);
        phone_state_1.setVisibility(View.GONE);
        phone_state_2.setVisibility(View.GONE);
        phone_state_3.setVisibility(View.VISIBLE);
        phone_text_state.setVisibility(View.VISIBLE);
        phone_apply.setTextColor(getResources().getColor(
                R.color.hilight_background_color));
        confirm_time.setTextColor(getResources().getColor(
                R.color.hilight_background_color));
        call_doctor.setTextColor(getResources().getColor(
                R.color.hilight_background_color));
        phone_tip1.setVisibility(View.GONE);
        phone_tip2.setVisibility(View.GONE);
        phone_tip3.setVisibility(View.VISIBLE);
    }

    /**
     * Fallback for a null or unrecognised status: every panel, tip and the button are hidden, and
     * the label colours are left as they were.
     */
    private void setPhoneStateUnView() {
        apply_for_phone.setVisibility(View.GONE);
        phone_state_1.setVisibility(View.GONE);
        phone_state_2.setVisibility(View.GONE);
        phone_state_3.setVisibility(View.GONE);
        phone_text_state.setVisibility(View.GONE);
        phone_tip1.setVisibility(View.GONE);
        phone_tip2.setVisibility(View.GONE);
        phone_tip3.setVisibility(View.GONE);
    }

    /**
     * The show flag controls the task's progress bar; both onResume and onActivityResult pass
     * true.
     */
    private void get_call(boolean show) {
        HttpTask task = new HttpTask(getCurrentActivity()) {

            public void onStart() {
            }

            public void onEnd(HttpResult result) {
                if (null != result && null != result.getJsonObject()) {
                    JSONObjectProxy jsonObject = result.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    String message = jsonObject.getStringOrNull("message");
                    JSONObjectProxy data = jsonObject
                            .getJSONObjectOrNull("data");
                    // 2084: no phone number bound yet
                    if (success == 2084) {
                        Intent intent = new Intent(PhoneChatActivity.this, BindPhoneActivity.class);
                        startActivityForResult(intent, BindPhoneRequestCode);
                    } else if (success == 0 && null != data) {
                        call_status = data.getStringOrNull("call_status");
                        apply_for_phone.setVisibility(View.VISIBLE);
                        if ("available".equals(call_status)) {
                            setPhoneStateAvailableView();
                        } else if ("idle".equals(call_status)) {
                            setPhoneStateIdleView();
                        } else if ("applying".equals(call_status)) {
                            setPhoneStateApplyingView();
                        } else if ("confirmed".equals(call_status)) {
                            setPhoneStateConfirmedView();
                        } else {
                            setPhoneStateUnView();
                        }

                    } else {
                        // Any other success code, or 0 with no data object, shows the server's
                        // message and leaves the views as they were.
                        Toast.makeText(getCurrentActivity(),
                                message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Only error code 101 produces a toast; any other error is silent and leaves the
            // screen unchanged.
            public void onError(HttpError error) {
                if (null != error
                        && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(),
                            "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            public void onProgress(int currentItem, int maxItem) {
            }
        };
        task.setShow_progressbar(show);
        HttpSetting setting = new HttpSetting();
        // For an expert whose id is 42, the function id becomes "doctors/42/call".
        setting.setFunctionId("doctors/"
                + expert.getId() + "/call");
        setting.setUrl("https://api.clinic.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        task.executes(setting);
    }
    
    /**
     * Fetches the doctor record at doctors/{id}, maps its data with Gson onto a new ExpertInfo and
     * copies the two prices onto expert. The updated phone price then decides whether to call
     * directly or to buy a card first.
     */
    private void refreshDoctorPrice(){
        HttpTask task = new HttpTask(this){

            @Override
            public void onStart() {
                
            }

            @Override
            public void onEnd(HttpResult result) {
                if (null != result && null != result.getJsonObject()) {
                    JSONObjectProxy jsonObject = result.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    String message = jsonObject.getStringOrNull("message");
                    if(success == 0){
                        JSONObjectProxy jsonDoctor = jsonObject.getJSONObjectOrNull("data");
                        Gson gson = new Gson();
                        // When the data object is missing, doctor stays null and nothing happens:
                        // no request and no toast.
                        ExpertInfo doctor = null == jsonDoctor ? null
                                : gson.fromJson(jsonDoctor.toString(), ExpertInfo.class);
                        if(doctor != null){
                            // If the fresh record says the phone service is not offered, a toast
                            // is shown and the stored prices stay unchanged.
                            if(doctor.canService("phone")){
                                expert.setIm_price(doctor.getIm_price());
                                expert.setPhone_price(doctor.getPhone_price());
                                // Example: a phone price of 0.0 goes straight to call(); 30.0
                                // opens the purchase screen, whose RESULT_OK then shows a success
                                // toast and fetches the status again.
                                if(expert.getPhone_price() <= 0.0){
                                    call();
                                }else{
                                    buyConsultCard();
                                }
                            }else{
                                Toast.makeText(getCurrentActivity(), "当前医生未开通此项服务", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else{
                        Toast.makeText(getCurrentActivity(),
                                message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(HttpError error) {
                if (null != error
                        && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(),
                            "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int currentItem, int maxItem) {
                
            }
            
        };
        
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("doctors/"+expert.getId());
        setting.setUrl("https://api.clinic.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        task.executes(setting);
    }

    /**
     * Sends the call request and handles the reply the same way get_call does, with no special
     * case for code 2084.
     */
    private void call() {
        HttpTask task = new HttpTask(getCurrentActivity()) {

            public void onStart() {
            }

            public void onEnd(HttpResult result) {
                if (null != result && null != result.getJsonObject()) {
                    JSONObjectProxy jsonObject = result.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    String message = jsonObject.getStringOrNull("message");
                    JSONObjectProxy data = jsonObject
                            .getJSONObjectOrNull("data");
                    if (success == 0 && null != data) {
                        call_status = data.getStringOrNull("call_status");
                        apply_for_phone.setVisibility(View.VISIBLE);
                        if ("available".equals(call_status)) {
                            setPhoneStateAvailableView();
                        } else if ("idle".equals(call_status)) {
                            setPhoneStateIdleView();
                        } else if ("applying".equals(call_status)) {
                            setPhoneStateApplyingView();
                        } else if ("confirmed".equals(call_status)) {
                            setPhoneStateConfirmedView();
                        } else {
                            setPhoneStateUnView();
                        }
                    } else {
                        // On failure the action button is hidden until the next status fetch, such
                        // as the one onResume makes, shows it again.
                        apply_for_phone.setVisibility(View.GONE);
                        Toast.makeText(getCurrentActivity(),
                                message, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            public void onError(HttpError error) {
                if (null != error
                        && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(),
                            "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            public void onProgress(int currentItem, int maxItem) {
            }
        };
        HttpSetting setting = new HttpSetting();
        // The same price test as in refreshDoctorPrice picks the endpoint: for expert id 42 and
        // price 0.0 the function id is "doctors/42/call_new", and otherwise "doctors/42/call".
        if(expert.getPhone_price() <= 0.0){
            setting.setFunctionId("doctors/" + expert.getId()
                    + "/call_new");
        }else{
            setting.setFunctionId("doctors/" + expert.getId()
                    + "/call");
        }
        setting.setUrl("https://api.clinic.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setHttp_type(2);
        task.executes(setting);
    }

    /**
     * Sends a request with http type 4 to the same doctors/{id}/call path that get_call reads, and
     * handles the reply exactly as call() does.
     */
    private void cancel_call(boolean show) {
        HttpTask task = new HttpTask(getCurrentActivity()) {

            public void onStart() {
            }

            public void onEnd(HttpResult result) {
                if (null != result && null != result.getJsonObject()) {
                    JSONObjectProxy jsonObject = result.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    String message = jsonObject.getStringOrNull("message");
                    JSONObjectProxy data = jsonObject
                            .getJSONObjectOrNull("data");
                    if (success == 0 && null != data) {
                        call_status = data.getStringOrNull("call_status");
                        apply_for_phone.setVisibility(View.VISIBLE);
                        if ("available".equals(call_status)) {
                            setPhoneStateAvailableView();
                        } else if ("idle".equals(call_status)) {
                            setPhoneStateIdleView();
                        } else if ("applying".equals(call_status)) {
                            setPhoneStateApplyingView();
                        } else if ("confirmed".equals(call_status)) {
                            setPhoneStateConfirmedView();
                        } else {
                            setPhoneStateUnView();
                        }
                    } else {
                        // As in call(), a failed cancel hides the action button until the status
                        // is fetched again.
                        apply_for_phone.setVisibility(View.GONE);
                        Toast.makeText(getCurrentActivity(),
                                message, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            public void onError(HttpError error) {
                if (null != error
                        && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(),
                            "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            public void onProgress(int currentItem, int maxItem) {
            }
        };
        task.setShow_progressbar(show);
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("doctors/" + expert.getId() + "/call");
        setting.setUrl("https://api.clinic.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setHttp_type(4);
        task.executes(setting);
    }

    /**
     * Other results are ignored, except that leaving the bind screen by the Back key closes this
     * screen too, as its back button does. Because onActivityResult runs before onResume, the
     * get_call calls below are followed by a second fetch from onResume.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK reply is split by request code; any other code is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == BindPhoneRequestCode) {
                // The bind screen's "status" extra "finish" closes this screen too; any other
                // value reloads the status, which should now pass the phone-number check.
                String status = data.getStringExtra("status");
                if ("finish".equals(status)) {
                    finish();
                } else {
                    get_call(true);
                }
            } else if (requestCode == REQUEST_BUY_PHONE_CONSULT_CARD) {
                Toast.makeText(getCurrentActivity(),
                        "申请成功！", Toast.LENGTH_SHORT).show();
                get_call(true);
            }

        } else if (requestCode == BindPhoneRequestCode) {
            finish();
        }
    }
    
    /**
     * Passes the doctor id, the consult type "phone" and the whole expert to the purchase screen,
     * and expects its reply under REQUEST_BUY_PHONE_CONSULT_CARD.
     */
    private void buyConsultCard(){
        Intent intent = new Intent(this,BuyConsultCardActivity.class);
        intent.putExtra("doctor_id", expert.getId());
        intent.putExtra("consult_type", "phone");
        intent.putExtra("expert", expert);
        startActivityForResult(intent, REQUEST_BUY_PHONE_CONSULT_CARD);
    }

    /**
     * Runs on every return to the foreground, including coming back from the history, bind and
     * purchase screens, so the shown state is refetched each time.
     */
    protected void onResume() {
        get_call(true);
        super.onResume();
    }

    /**
     * Builds the cancel confirmation from a custom layout. show() has to come first, because
     * AlertDialog installs its own content when it is created and would otherwise replace the
     * layout set here.
     */
    private void cancelConfirmDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        dlg.show(); 
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        final TextView title = (TextView) window.findViewById(R.id.title);
        // The title view is hidden, so the dialog shows only the question and the yes/no buttons.
        title.setVisibility(View.GONE);
        TextView text = (TextView) window.findViewById(R.id.content);
        text.setText(R.string.cancel_phone_call_confirm);
        Button ok = (Button)window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        ok.setText(R.string.yes);
        cancle.setText(R.string.no);
        ok.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The request only starts here; the new status arrives later through cancel_call's
                // onEnd, which redraws the views.
                cancel_call(true);
                dlg.dismiss();
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Clearing these window flags lets the dialog take focus and work with the input method,
        // and the soft-input mode asks for the keyboard to be shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

}
