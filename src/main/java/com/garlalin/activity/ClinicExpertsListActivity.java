/*
 * Shows a paged list of doctors, with its source chosen by the clinic_id extra. A positive id
 * loads that clinic's doctors from the server. Zero shows the doctors cached in ExpertDBHelper for
 * the patient, and asks the server for the user's own doctors only when that cache is empty. Both
 * loaders share currentPage and the adapter: onRefresh resets the page to 1 and onLoadMore
 * advances it, then each calls the loader that matches clinic_id. In own-doctor mode the private
 * doctor is picked out of the list to fill the bound-doctor message. An unbindable user can
 * confirm a dialog that unbinds on the server, replaces the stored user, clears the clinic and
 * expert tables, resets chat unread counts and closes the screen.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ClinicExpertAdapter;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;
import com.garlalin.view.xlistview.XListView.IXListViewListener;

import java.util.List;

public class ClinicExpertsListActivity extends BaseActivity implements
        IXListViewListener {
    /**
     * Request code checked in onActivityResult; a RESULT_OK reply for it closes this screen.
     */
    public final int Gift = 13;
    private XListView exports_list;
    private ClinicExpertAdapter adapter;
    private int clinic_id;
    /**
     * Stored profile of the current patient; it may be null when nothing is stored, and is
     * replaced by the server copy after a successful unbind.
     */
    private UserProfileInfo userInfo;
    private TextView unbundling_message;
    private ExpertInfo current_expert;
    /**
     * 1-based page number sent with each list request. It is raised before a load-more request and
     * lowered again when that request fails, but never below 1.
     */
    private int currentPage;
    /**
     * A reply with at least this many entries means another page may exist, so load-more is
     * switched on.
     */
    private final int page_size = 10;

    @Override
    protected void setCurrentContentView() {
        this.setContentView(R.layout.clinic_experts_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Zero, the default when the extra is absent, selects own-doctor mode instead of a single
        // clinic.
        this.clinic_id = this.getIntent().getIntExtra("clinic_id", 0);
        userInfo = UserDBHelper.getUser(getPatient_id(),
                ClinicExpertsListActivity.this);
        setTitleText(R.string.clinic_experts);
        setTitleLeftBtn(R.string.back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    /**
     * Keeps the first expert whose service level is private_doctor and writes the bound-doctor
     * message with that doctor's name. A null or empty list, or one with no such entry, leaves
     * current_expert as it was, so a doctor found earlier stays set and the message is not
     * rewritten.
     */
    private void setCurrentExpert(List<ExpertInfo> expertList) {
        if (expertList != null && expertList.size() > 0) {
            for (ExpertInfo expertInfo : expertList) {
                if ("private_doctor"
                        .equals(expertInfo.getService_level_enum())) {
                    this.current_expert = expertInfo;
                    break;
                }
            }
        }
        if (this.current_expert != null) {
            this.unbundling_message.setText("您已绑定"
                    + this.current_expert.getName()
                    + "为您的私人医生，如需解绑，请联系客服，电话：400-000-0000");
        }
    }

    private void initView() {
        unbundling_message = (TextView) findViewById(R.id.unbundling_message);
        // The unbind button and message rules apply only in own-doctor mode; in a clinic view the
        // message keeps its layout visibility.
        if (this.clinic_id == 0) {
            if (this.userInfo != null) {
                // An unbindable user gets the release-bound title button and the message is
                // hidden; otherwise, or with no stored user, the message is shown.
                if (this.userInfo.isIs_unbindable()) {
                    this.setTitleBtnRight(R.string.release_bound,
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    showDialog();
                                }
                            });
                    unbundling_message.setVisibility(View.GONE);
                } else {
                    unbundling_message.setVisibility(View.VISIBLE);
                }

            } else {
                unbundling_message.setVisibility(View.VISIBLE);
            }
        }
        exports_list = (XListView) findViewById(R.id.exports_list);
        adapter = new ClinicExpertAdapter(ClinicExpertsListActivity.this);
        // Pull-to-refresh stays off, and load-more starts off; the loaders switch load-more on
        // only after a full page arrives.
        exports_list.setPullRefreshEnable(false);
        exports_list.setPullLoadEnable(false);
        exports_list.setXListViewListener(this);
        exports_list.setAdapter(adapter);
        exports_list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The list position is reduced by one to map onto the adapter's items, which start
                // after the list's header row.
                ExpertInfo expertInfo = adapter.getItem(position - 1);
                //客服条目不可点击
                if (expertInfo != null
                        && !"customer_service"
                                .equals(expertInfo.getService_level_enum())) {
                    Intent unbind_info = new Intent(getCurrentActivity(),
                            UnbindDoctorProfileActivity.class);
                    unbind_info.putExtra("doctor_id", expertInfo.getId());
                    // CLEAR_TOP removes any activities above an existing instance of the profile
                    // screen in the task instead of stacking another one.
                    unbind_info.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(unbind_info);
                }
            }
        });
        currentPage = 1;
        // A clinic view always goes to the server. Own-doctor mode shows cached experts with
        // load-more off, so pages beyond the cache are not fetched; only an empty or missing cache
        // triggers the first server request.
        if (this.clinic_id > 0) {
            loadSelectExpertList(true);
        } else {
            List<ExpertInfo> expertList = ExpertDBHelper.getExpertList(
                    getPatient_id(), ClinicExpertsListActivity.this);
            this.setCurrentExpert(expertList);
            if (expertList != null && expertList.size() > 0) {
                adapter.addData(expertList);
                exports_list.setPullLoadEnable(false);
            } else {
                loadClinicExpertList(true);
            }
        }
    }

    /**
     * Requests one page of the chosen clinic's doctors and appends the rows to the adapter. The
     * page is read from currentPage when the request is built, so clinic 42 on page 2 gives
     * /clinic/42/doctors?page=2.
     */
    private void loadSelectExpertList(boolean show_progressbar) {
        HttpTask task = new HttpTask(ClinicExpertsListActivity.this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int numberOfByers,
                    int totallenghtOfByers) {

            }

            @Override
            public void onEnd(HttpResult result) {
                // Ends any load-more spinner on every reply, whether or not it carries data.
                exports_list.stopLoadMore();
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy resultJson = result.getJsonObject();
                    int success = resultJson.getIntOrNull("success");
                    String error_message = resultJson
                            .getStringOrNull("message");
                    // A success value of 0 marks a good reply; any other value shows the server's
                    // message as a toast.
                    if (success == 0) {
                        JSONArrayPoxy expertArray = resultJson
                                .getJSONArrayOrNull("data");
                        if (expertArray != null) {
                            Gson gson = new Gson();
                            List<ExpertInfo> expertList = gson.fromJson(
                                    expertArray.toString(),
                                    new TypeToken<List<ExpertInfo>>() {

                                    }.getType());
                            // A page of 10 entries turns load-more on; a page of 7 turns it off
                            // because no further page is expected.
                            if (expertList != null
                                    && expertList.size() >= page_size) {
                                exports_list.setPullLoadEnable(true);
                            } else {
                                exports_list.setPullLoadEnable(false);
                            }
                            if (expertList != null && expertList.size() > 0) {
                                adapter.addData(expertList);
                            }
                        } else {
                            exports_list.setPullLoadEnable(false);
                        }
                    } else {
                        // Steps the page back after a failed load-more, so the next attempt asks
                        // for the same page again; page 1 is left as is.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        Toast.makeText(ClinicExpertsListActivity.this,
                                error_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    exports_list.setPullLoadEnable(false);
                }
            }

            @Override
            public void onError(HttpError error) {
                exports_list.stopLoadMore();
                if (currentPage > 1) {
                    currentPage--;
                }
                if (error != null) {
                    // Only error code 101 shows a network message; other errors give the user no
                    // feedback.
                    if (error.getErrorCode() == 101) {
                        Toast.makeText(ClinicExpertsListActivity.this.getCurrentActivity(),
                                "网络连接错误，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        task.setShow_progressbar(show_progressbar);
        HttpSetting set = new HttpSetting();
        set.setFunctionId("/clinic/" + clinic_id + "/doctors?page="
                + currentPage);
        set.setUrl("https://work.service.example/api/v4/");
        set.setType(ConstHttpProp.TYPE_JSON);
        task.executes(set);
    }

    /**
     * Same reply handling as loadSelectExpertList, but for the doctors bound to the current user,
     * via /clinic/doctors?page=N. Each page is also passed to setCurrentExpert, so the private
     * doctor can be found on any page.
     */
    private void loadClinicExpertList(boolean show_progressbar) {
        HttpTask task = new HttpTask(ClinicExpertsListActivity.this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int numberOfByers,
                    int totallenghtOfByers) {

            }

            @Override
            public void onEnd(HttpResult result) {
                exports_list.stopLoadMore();
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy resultJson = result.getJsonObject();
                    int success = resultJson.getIntOrNull("success");
                    String error_message = resultJson
                            .getStringOrNull("message");
                    if (success == 0) {
                        JSONArrayPoxy expertArray = resultJson
                                .getJSONArrayOrNull("data");
                        if (expertArray != null) {
                            Gson gson = new Gson();
                            List<ExpertInfo> expertList = gson.fromJson(
                                    expertArray.toString(),
                                    new TypeToken<List<ExpertInfo>>() {

                                    }.getType());
                            if (expertList != null
                                    && expertList.size() >= page_size) {
                                exports_list.setPullLoadEnable(true);
                            } else {
                                exports_list.setPullLoadEnable(false);
                            }
                            if (expertList != null && expertList.size() > 0) {
                                setCurrentExpert(expertList);
                                adapter.addData(expertList);
                            }
                            setCurrentExpert(expertList);
                        } else {
                            exports_list.setPullLoadEnable(false);
                        }
                    } else {
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        Toast.makeText(ClinicExpertsListActivity.this,
                                error_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    exports_list.setPullLoadEnable(false);
                }
            }

            @Override
            public void onError(HttpError error) {
                exports_list.stopLoadMore();
                if (currentPage > 1) {
                    currentPage--;
                }
                if (error != null) {
                    if (error.getErrorCode() == 101) {
                        Toast.makeText(ClinicExpertsListActivity.this.getCurrentActivity(),
                                "网络连接错误，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        task.setShow_progressbar(show_progressbar);
        HttpSetting set = new HttpSetting();
        set.setFunctionId("/clinic/doctors?page=" + currentPage);
        set.setUrl("https://work.service.example/api/v4/");
        set.setType(ConstHttpProp.TYPE_JSON);
        task.executes(set);
    }

    /**
     * Sends the unbind request with http type 2. On success it refreshes the stored user, wipes
     * the local clinic and expert tables and unread chat counts, then closes the screen.
     */
    private void unbind_doctor() {
        HttpTask task = new HttpTask(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int numberOfByers,
                    int totallenghtOfByers) {
            }

            @Override
            public void onEnd(HttpResult result) {
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy resultJson = result.getJsonObject();
                    int success = resultJson.getIntOrNull("success");
                    String error_message = resultJson
                            .getStringOrNull("message");
                    if (success == 0) {
                        JSONObjectProxy userJson = resultJson
                                .getJSONObjectOrNull("data");
                        Gson gson = new Gson();
                        // The server returns the updated user profile under data, and it replaces
                        // the in-memory userInfo.
                        userInfo = gson.fromJson(userJson.toString(),
                                new TypeToken<UserProfileInfo>() {

                                }.getType());
                        if (userInfo != null) {
                            UserDBHelper.insertUser(userInfo,
                                    ClinicExpertsListActivity.this);
                        }
                        // Both local tables are emptied, so later reads through ClinicDBHelper and
                        // ExpertDBHelper no longer return the unbound doctor's data.
                        ClinicDBHelper.delAll(ClinicExpertsListActivity.this);
                        ExpertDBHelper.delAllExpert(ClinicExpertsListActivity.this);
                        // Clears unread message counts held by the chat SDK's manager, so no badge
                        // remains for the removed doctor's conversations.
                        EMChatManager.getInstance().resetAllUnreadMsgCount();
                        finish();
                    } else {
                        Toast.makeText(ClinicExpertsListActivity.this,
                                error_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    exports_list.setPullLoadEnable(false);
                }
            }

            @Override
            public void onError(HttpError error) {
                if (error != null) {
                    if (error.getErrorCode() == 101) {
                        Toast.makeText(ClinicExpertsListActivity.this.getCurrentActivity(),
                                "网络连接错误，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        HttpSetting set = new HttpSetting();
        set.setFunctionId("/myself/unbind_doctor");
        set.setUrl("https://work.service.example/api/v4/");
        set.setType(ConstHttpProp.TYPE_JSON);
        set.setHttp_type(2);
        task.executes(set);
    }

    /**
     * Builds a confirm dialog from dialog_layout. The custom layout is installed after show(),
     * once the dialog window exists.
     */
    private void showDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
                .create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView title = ((TextView) window.findViewById(R.id.title));
        title.setText(R.string.release_bound);
        TextView content = ((TextView) window.findViewById(R.id.content));
        content.setText("是否解除绑定?");
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the unbind request and closes the dialog right away; the result arrives
                // later in the task's callbacks.
                unbind_doctor();
                dlg.dismiss();
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Clearing these flags lets the dialog window take focus and keyboard input, and the soft
        // keyboard is requested as visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1 and reloads from whichever source clinic_id selects.
        currentPage = 1;
        if (this.clinic_id > 0) {
            loadSelectExpertList(false);
        } else {
            loadClinicExpertList(false);
        }
    }

    @Override
    public void onLoadMore() {
        // Advances the page before loading; a failed request steps it back.
        currentPage++;
        if (this.clinic_id > 0) {
            loadSelectExpertList(false);
        } else {
            loadClinicExpertList(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case Gift:
                finish();
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
