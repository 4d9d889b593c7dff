/*
 * Acts as an alarm reminder. It sets no layout of its own and instead shows a non-cancelable
 * dialog that asks the user, with the current month, day, hour and minute, to measure blood
 * pressure. The dialog's OK and cancel buttons are hidden, and a single acknowledge button
 * finishes the activity and dismisses the dialog. The back key also finishes the activity.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.tool.DateUtil;

public class AlarmMeasureAlertActivity extends BaseActivity {

    private AlarmMeasureAlertActivity mContext;

    @Override
    protected void setCurrentContentView() {
        // No content view is set here; this hook only keeps a reference to the activity for the
        // dialog callback and the key handler.
        mContext = this;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        showDialog();

    }

    private void showDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
                .create();
        // The dialog is shown before its window content is replaced, because AlertDialog builds
        // its own content when first shown and would overwrite a layout set earlier.
        dlg.show();
        dlg.setCancelable(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("闹钟");
        title.setTextSize(25f);
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(DateUtil.getMonthDayHourMinute() + " 请测量血压");
        content.setTextSize(20f);
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        ok.setVisibility(View.GONE);
        cancle.setVisibility(View.GONE);
        Button note = (Button) window.findViewById(R.id.note);
        note.setVisibility(View.VISIBLE);
        note.setText("我知道了");
        note.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
                dlg.dismiss();
            }

        });
        // Clearing these flags makes the dialog window focusable and able to work with the input
        // method. The soft input mode then asks for the keyboard to be visible when the window
        // gets focus.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity but still passes the event on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            mContext.finish();
        return super.onKeyDown(keyCode, event);
    }
}
