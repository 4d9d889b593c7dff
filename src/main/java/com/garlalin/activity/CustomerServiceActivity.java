/*
 * Offers a button that places a phone call to customer service after a confirmation dialog. The
 * button opens the dialog, and only the dialog's ok button reaches call(); cancel just dismisses
 * it.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;

public class CustomerServiceActivity extends BaseActivity {

	private Button customer_service_phone_btn;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.customer_service_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.customer_service_phone);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		customer_service_phone_btn = (Button) findViewById(R.id.customer_service_phone_btn);
		customer_service_phone_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	private void showDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
				.create();
		// The custom layout is put on the dialog window after show(), so the title, content and
		// button views below are looked up in dialog_layout.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("拨号确认");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("确定客服拨号?");
		Button ok = (Button) window.findViewById(R.id.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				call();
				dlg.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// Clearing these two flags lets the dialog window take focus and text input, and the soft
		// input mode then asks for the keyboard to be shown.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	}

	private void call() {
		// ACTION_CALL dials straight away rather than opening the dialer, and Android allows it
		// only when the app holds the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ "0000-55550100"));
		startActivity(intent);
	}

}
