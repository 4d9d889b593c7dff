/*
 * Settings screen for the pedometer. It holds an on/off switch backed by today's local user
 * record, plus links to the step-target screen and the physical-profile screen. Turning the switch
 * on saves at once. Turning it off goes through a confirmation dialog that saves either outcome.
 * On leaving, the current switch state is compared with the state captured at start. An unchanged
 * switch just finishes the screen. A changed one also brings PedometerActivity back to the top so
 * it picks up the new setting.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.tool.SystemUtil;
import com.garlalin.view.MySlipSwitch;

public class PedometerSettingActivity extends BaseActivity {
    private MySlipSwitch pedometer_toggle;
    private RelativeLayout set_target, modify_data;
    /**
     * State shown when the screen opened, captured after the initial updateSwitchState. Only the
     * net change matters when leaving: on, then off, then on again finishes without restarting
     * PedometerActivity.
     */
    private boolean default_pedometer_switch = false;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.pedometer_setting_layout);

    }

    @Override
    protected void init(Bundle savedInstanceState) {

        setTitleText("计步");
        setTitleLeftBtn(R.string.back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
            }
        });
        initView();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back goes through the same setResult as the title back button. Returning true
        // consumes the key so the default finish does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setResult() {
        if (default_pedometer_switch == pedometer_toggle.getSwitchState()) {
            finish();
        } else {
            Intent intent = new Intent(this, PedometerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void initView() {
        getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        pedometer_toggle = (MySlipSwitch) findViewById(R.id.pedometer_toggle);
        PedometerUserProfileInfo profile_info = PedometerUserDBHelper
                .getUserCurrentDayRecord(getCurrentActivity().getPatient_id(),
                        getCurrentActivity());
        if (profile_info != null) {
            pedometer_toggle
                    .updateSwitchState(profile_info.isPedometer_switch());
        } else {
            // Without a record for today the switch is shown off.
            pedometer_toggle.updateSwitchState(false);
        }
        default_pedometer_switch = pedometer_toggle.getSwitchState();
        pedometer_toggle
                .setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {

                    @Override
                    public void onSwitched(boolean isSwitchOn,
                                           MySlipSwitch mySlipSwitch) {
                        // The record is re-read on every toggle rather than reusing the copy
                        // loaded at startup.
                        PedometerUserProfileInfo profile_info = PedometerUserDBHelper
                                .getUserCurrentDayRecord(getCurrentActivity()
                                        .getPatient_id(), getCurrentActivity());
                        // No record for today: nothing to save. Leaving with the switch changed restarts
                        // the pedometer screen, which writes today's record switched on.
                        if (profile_info == null) {
                            return;
                        }
                        if (isSwitchOn) {
                            profile_info.setPedometer_switch(true);
                            if (SystemUtil
                                    .isKitkatWithStepSensor(PedometerSettingActivity.this)) {
                                // Devices that SystemUtil reports as KitKat with a step sensor
                                // pass the record to initStep. All others only persist it with
                                // updateUser.
                                PedometerUserDBHelper.initStep(profile_info,
                                        getCurrentActivity());
                            } else {
                                PedometerUserDBHelper.updateUser(profile_info,
                                        getCurrentActivity());
                            }
                        } else {
                            // Switching off writes nothing yet; the dialog's buttons decide what
                            // is saved.
                            shutDownConfirmDialog(profile_info);
                        }
                    }
                });
        set_target = (RelativeLayout) findViewById(R.id.set_target);
        set_target.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(),
                        PedometerSettingTargetActivity.class);
                startActivity(intent);
            }
        });
        modify_data = (RelativeLayout) findViewById(R.id.modify_data);
        modify_data.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                intent = new Intent(getCurrentActivity(),
                        PedometerHealthContentActivity.class);
                intent.putExtra("fun", "profiles/physical");
                intent.putExtra("read", false);
                intent.putExtra("title", "体格参数");
                startActivity(intent);
            }
        });
    }

    private void shutDownConfirmDialog(
            final PedometerUserProfileInfo profile_info) {
        // The dialog is not cancelable, so it closes only through its two buttons, and each of
        // them writes the record.
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
                .setCancelable(false).create();
        dlg.show();
        Window window = dlg.getWindow();
        // The custom layout is set on the window after show(), so it replaces the dialog's default
        // content.
        window.setContentView(R.layout.dialog_layout);

        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("计步开关");
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText("关闭计步功能将不能继续统计您的数据，是否关闭计步功能？");
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm saves the switch as off. Cancel instead saves it back on and restores
                // the switch, so the record and the UI agree either way.
                profile_info.setPedometer_switch(false);
                PedometerUserDBHelper.updateUser(profile_info,
                        getCurrentActivity());
                pedometer_toggle.updateSwitchState(false);
                dlg.dismiss();
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                profile_info.setPedometer_switch(true);
                PedometerUserDBHelper.updateUser(profile_info,
                        getCurrentActivity());
                pedometer_toggle.updateSwitchState(true);
                dlg.dismiss();
            }
        });
        // Clears the flags that keep the dialog window from taking focus and input-method
        // interaction, and asks for the soft keyboard to be visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
