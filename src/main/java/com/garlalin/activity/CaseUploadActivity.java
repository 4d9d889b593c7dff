/*
 * Adds a text note to one picture chosen elsewhere and uploads both as a multipart request, the
 * text under "content" and the file under "image". The confirm button is disabled while the upload
 * runs and enabled again when a response arrives. Success returns RESULT_OK and closes the screen.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.http.HttpMultiUploadFileTask;
import com.garlalin.tool.ImageUtil;
import com.garlalin.tool.JSONObjectProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传病历：显示调用方选好的图片 "file_path"，加上说明后上传为一份病历，成功后以 RESULT_OK 关闭。
 */
public class CaseUploadActivity extends BaseActivity {

	private String file_path;
	private EditText case_content;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.case_upload_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		file_path = getIntent().getStringExtra("file_path");
		setTitleText("上传病历");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleBtnRight(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
		case_content = (EditText) findViewById(R.id.case_content);
		ImageView case_image = (ImageView) findViewById(R.id.case_image);
		if (file_path != null) {
			// The preview uses a scaled-down bitmap from ImageUtil instead of decoding the full
			// file.
			case_image.setImageBitmap(ImageUtil.getSmallBitmap(file_path));
		}
	}

	private void upload() {
		// Checked again at upload time, since the file may be gone after the screen opened.
		if (file_path == null || !new File(file_path).isFile()) {
			Toast.makeText(this, "图片不存在，请重新选择", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// An empty note is allowed and sent as an empty string.
		params.put("content", case_content.getText().toString().trim());
		Map<String, List<File>> files = new HashMap<String, List<File>>();
		List<File> file_list = new ArrayList<File>();
		file_list.add(new File(file_path));
		files.put("image", file_list);
		// Stops a second upload from starting while one runs; onEnd turns it back on.
		setTitleBtnRightEnablity(false);
		new HttpMultiUploadFileTask(this, params, files, true) {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onEnd(JSONObjectProxy json) {
				setTitleBtnRightEnablity(true);
				// A null response only turns the button back on, with no message.
				if (json == null) {
					return;
				}
				Integer success = json.getIntOrNull("success");
				if (success != null && success == 0) {
					Toast.makeText(getCurrentActivity(), "病历上传成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(getCurrentActivity(), json.getStringOrNull("message"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError() {
				// Any transport failure shows one generic message.
				Toast.makeText(getCurrentActivity(), "病历上传失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean isStop() {
				// Always reports not stopped, and stop() does nothing; this screen never cancels
				// the upload.
				return false;
			}

			@Override
			public void stop() {
			}
		}.executes("https://api.service.example/api/v4/anamneses");
	}
}
