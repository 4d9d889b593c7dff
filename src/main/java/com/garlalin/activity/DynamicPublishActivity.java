/*
 * Composes a community post of text and images and uploads it as one multipart request. Image
 * paths start from the shared static Bimp.tempSelectBitmap list and grow through results from the
 * image picker. picPaths mirrors what the grid shows, and publish turns it into the "images" file
 * list. The shared list is cleared whenever the page is left, by back or after a successful post,
 * so the next visit starts empty.
 */
package com.garlalin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.ShowBigImage;
import com.garlalin.adapter.DynamicImageAdapter;
import com.garlalin.bean.ImageItem;
import com.garlalin.bean.ImageUploadInfo;
import com.garlalin.http.HttpMultiUploadFileTask;
import com.garlalin.tool.Bimp;
import com.garlalin.tool.ImageUtil;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布社区动态：文字加图片（社区页拍照或从相册选好的图片在 Bimp.tempSelectBitmap 里，本页还可再添加），
 * 发布成功后以 RESULT_OK 关闭，社区页随之刷新。
 */
public class DynamicPublishActivity extends BaseActivity {

	private EditText dynamic_content;
	private DynamicImageAdapter adapter;
	/** 要发布的图片路径 */
	private List<String> picPaths = new ArrayList<String>();

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.dynamic_publish_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("发布动态");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		setTitleBtnRight(R.string.publish, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		dynamic_content = (EditText) findViewById(R.id.dynamic_content);
		GridView dynamic_images = (GridView) findViewById(R.id.dynamic_images);
		// The anonymous adapter reports deletions and zoom clicks back here; deleteImg keeps
		// picPaths in step with the grid.
		adapter = new DynamicImageAdapter(this) {
			@Override
			public void deleteImg(String file_name) {
				picPaths.remove(file_name);
			}

			@Override
			public void retransmission(ImageUploadInfo info) {
				// 图片在发布时一并上传，没有单独重传
			}

			@Override
			public void clickZoom(ImageUploadInfo info) {
				Intent intent = new Intent(getCurrentActivity(), ShowBigImage.class);
				intent.putExtra("uri", Uri.parse(info.getFile_path()));
				startActivity(intent);
			}
		};
		dynamic_images.setAdapter(adapter);
		// Copies the selections made before this page opened; the shared list itself stays as it
		// is until the page is left.
		for (ImageItem item : Bimp.tempSelectBitmap) {
			addImage(item.getImagePath());
		}
	}

	/**
	 * Builds a small bitmap for the grid and uses the path as both file path and identifier. It
	 * then records the path for upload; a null path, as from a result without "photo_path", is
	 * skipped.
	 */
	private void addImage(String path) {
		if (path == null) {
			return;
		}
		Bitmap bm = ImageUtil.getResizedImage(path, null, 100, true, 10);
		ImageUploadInfo info = new ImageUploadInfo();
		// Marked finished up front because images are not uploaded one by one but together at
		// publish time.
		info.setIs_finish(true);
		info.setFile_path(path);
		info.setIndentifier(path);
		info.setDrawable(new BitmapDrawable(getResources(), bm));
		adapter.addData(info);
		picPaths.add(path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only results for the adapter's TO_SELECT_PHOTO request and reads the same
		// "photo_path" key that SelectPicActivity returns.
		if (resultCode == RESULT_OK && requestCode == adapter.TO_SELECT_PHOTO && data != null) {
			addImage(data.getStringExtra("photo_path"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key also goes through back(), so the shared selection is cleared on
		// every exit without publishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 不发布而离开：清掉已选的图片 */
	private void back() {
		hideInput(this, dynamic_content);
		Bimp.tempSelectBitmap.clear();
		finish();
	}

	private void publish() {
		String content = dynamic_content.getText().toString().trim();
		// Either text or at least one image is enough; with only images, the "content" field is
		// sent as an empty string.
		if (StringUtils.isEmpty(content) && picPaths.isEmpty()) {
			Toast.makeText(this, "请输入内容或添加图片", Toast.LENGTH_SHORT).show();
			return;
		}
		hideInput(this, dynamic_content);
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		Map<String, List<File>> files = new HashMap<String, List<File>>();
		List<File> images = new ArrayList<File>();
		for (String path : picPaths) {
			images.add(new File(path));
		}
		// The "images" part is left out entirely when no picture was added.
		if (!images.isEmpty()) {
			files.put("images", images);
		}
		// The publish button stays disabled while the upload runs, so a second tap cannot send the
		// post twice; onEnd turns it back on.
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
				if (json == null) {
					return;
				}
				Integer success = json.getIntOrNull("success");
				if (success != null && success == 0) {
					Toast.makeText(getCurrentActivity(), "发布成功", Toast.LENGTH_SHORT).show();
					// Cleared before finishing so the next publish page does not reuse these
					// images.
					Bimp.tempSelectBitmap.clear();
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(getCurrentActivity(), json.getStringOrNull("message"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError() {
				Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean isStop() {
				return false;
			}

			@Override
			public void stop() {
			}
		}.executes("https://api.health.example/api/v4/tweets");
	}

	/** 收起 view 所在窗口的软键盘 */
	public static void hideInput(Context context, View view) {
		// Does nothing when the service or the view is null; the view only supplies the window
		// token.
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null && view != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
