/*
 * Collects a free-consultation request from a text description and picked photos, then passes both
 * to FreeConsultingNextActivity. Each returned photo pick arrives in onActivityResult, gets a
 * cached thumbnail under external storage, is shown in the grid adapter and is appended to
 * picPaths. The adapter's delete callback removes the matching path from picPaths again. The Next
 * button validates the input, hands content and picPaths on and finishes this screen. The back
 * button and the back key both open an exit confirmation dialog instead of leaving at once.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.ImageUtils;
import com.ta.utdid2.android.utils.StringUtils;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.ShowBigImage;
import com.garlalin.adapter.ImageAdapter;
import com.garlalin.bean.CaseImgInfo;
import com.garlalin.bean.ImageUploadInfo;
import com.garlalin.tool.FileService;

import java.io.File;

public class FreeConsultingActivity extends BaseActivity {
	private GridView consult_photo;
	private ImageAdapter adapter;
	/**
	 * Comma-joined local paths of the picked photos, in pick order; an empty string means none.
	 * Picking a.jpg and then b.jpg gives "a.jpg,b.jpg". Each path is also used as that image's
	 * adapter identifier.
	 */
	private String picPaths = "";
	/**
	 * Set only by check() when the description has at least 10 characters; otherwise it keeps its
	 * earlier value, which is null at first.
	 */
	private String content;
	private EditText consult_content;
	/**
	 * Request code that onActivityResult treats as a returned photo pick.
	 */
	public static final int TO_SELECT_PHOTO = 3;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.free_consulting_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.free_consultation);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput();
				showConfirmDialog();
			}
		});

		setTitleBtnRight(R.string.next, new View.OnClickListener() {
			public void onClick(View v) {
				// check() must run first because it is what copies the description into content
				// before the extras are built.
				if (check()) {
					hideSoftInput();
					Intent intent = new Intent(getCurrentActivity(),
							FreeConsultingNextActivity.class);
					intent.putExtra("content", content);
					intent.putExtra("pic_paths", picPaths);
					startActivity(intent);
					// Finishing here means backing out of the next screen does not return to this
					// form.
					finish();
				}
			}
		});

		initView();
	}

	private void initView() {

		consult_content = (EditText) findViewById(R.id.consult_content);
		consult_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Closes the keyboard as soon as the description field loses focus.
				if (!hasFocus) {
					hideSoftInput();
				}
			}
		});

		consult_photo = (GridView) findViewById(R.id.consult_photo);
		adapter = new ImageAdapter(getCurrentActivity()) {

			@Override
			public void retransmission(ImageUploadInfo info) {
			}

			@Override
			public void deleteImg(String indentifier) {
				// Rebuilds picPaths without every entry equal to the identifier. Deleting "b" from
				// "a,b,c" gives "a,c", and any duplicates of "b" go too. With nothing picked there
				// is nothing to remove.
				if (!StringUtils.isEmpty(picPaths)) {
					String[] img_paths = picPaths.split(",");
					String img_path = "";
					for (String item : img_paths) {
						if (!indentifier.equals(item)) {
							if ("".equals(img_path)) {
								img_path = item;
							} else {
								img_path += "," + item;
							}
						}
					}
					picPaths = img_path;
				} else {
					return;
				}
			}

			@Override
			public void clickZoom(ImageUploadInfo info) {

				// Opens the full-size viewer, passing the photo's local path parsed as a Uri.
				Intent intent = new Intent(FreeConsultingActivity.this,
						ShowBigImage.class);
				Uri uri = Uri.parse(info.getFile_path());
				intent.putExtra("uri", uri);
				startActivity(intent);

			}

		};
		consult_photo.setAdapter(adapter);
	}

	private boolean check() {
		boolean isflag = false;
		// Passes when the text has 10 or more characters or at least one photo is picked. A
		// 5-character text with one photo passes, but content is not updated from that text.
		if ((consult_content.getText().toString() != null && consult_content
				.getText().length() >= 10) || !StringUtils.isEmpty(picPaths)) {
			if (consult_content.getText().toString() != null
					&& consult_content.getText().length() >= 10) {
				content = consult_content.getText().toString();
			}
			isflag = true;
		} else {
			// The toast is the only feedback when neither condition holds.
			Toast.makeText(getCurrentActivity(), "请至少上传一张病历或填写10字以上病历描述",
					Toast.LENGTH_SHORT).show();
		}
		return isflag;

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and other result codes are ignored. The picked path is read from the
		// "photo_path" extra.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TO_SELECT_PHOTO:
				String picPath = data.getStringExtra("photo_path");
				if (picPath != null) {
					// Reuses the thumbnail file if it already exists, otherwise creates it, then
					// wraps its bitmap for the grid.
					CaseImgInfo img = CompressThumbImage(picPath);
					Bitmap bm = FileService.getImage(img.getLocal_thumb());
					Drawable drawable = new BitmapDrawable(getResources(), bm);
					ImageUploadInfo uoloadInfo = new ImageUploadInfo();
					uoloadInfo.setFile_path(picPath);
					// Marked finished because nothing is uploaded from this screen. The identifier
					// is the same path that goes into picPaths, so deleteImg can match it.
					uoloadInfo.setIs_finish(true);
					uoloadInfo.setDrawable(drawable);
					uoloadInfo.setIndentifier(picPath);
					adapter.addData(uoloadInfo);
					if (StringUtils.isEmpty(picPaths)) {
						picPaths = picPath;
					} else {
						picPaths += "," + picPath;
					}

				}

				break;
			default:
				break;
			}
		}
		// The base class always gets the result, whatever the request or result code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showConfirmDialog() {

		// The dialog is shown before its window content is replaced, and the custom buttons are
		// looked up only after that.
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		((TextView) window.findViewById(R.id.title)).setText("退出确认");
		((TextView) window.findViewById(R.id.content))
				.setText("是否退出此次免费咨询？");
		Button ok = (Button) window.findViewById(R.id.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes the activity, discarding the typed text and picked photos.
				finish();
				dlg.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// 清除dialog的flag标志，只有清楚了这个标志后，setSoftInputMode才会有效
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 设置窗口的软键盘弹出方式
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key (returning true) stops the default finish, so leaving always goes
		// through the confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirmDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Builds the thumbnail path from the file name. For example, "/x/p.jpg" becomes "thumb_p.jpg"
	 * and then "thumb_p.img" in the thumb directory. A name without a dot keeps just the "thumb_"
	 * prefix. An existing thumbnail is reused without decoding the source again. A null path
	 * returns null.
	 */
	public CaseImgInfo CompressThumbImage(String local_file) {
		CaseImgInfo info = null;
		if (local_file != null) {
			info = new CaseImgInfo();
			String thumb_name = "thumb_"
					+ local_file.substring(local_file.lastIndexOf("/") + 1);
			int dotIndex = thumb_name.lastIndexOf(".");
			if (dotIndex > 0) {
				String main_name = thumb_name.substring(0, dotIndex);
				thumb_name = main_name + ".img";
			}
			String local_thumb_name = getThumbPath() + "/" + thumb_name;
			info.setLocal_thumb(local_thumb_name);
			File temp = new File(local_thumb_name);
			if (!temp.exists()) {
				// Decodes the source scaled to the 100 by 100 bounds before saving it.
				Bitmap bm = ImageUtils.decodeScaleImage(local_file, 100, 100);
				String local_thumb = saveThumbImage(info, bm);
				// The stored thumbnail path is replaced with whatever saveThumbImage returns.
				info.setLocal_thumb(local_thumb);
			}
		}
		return info;
	}

	/**
	 * Ensures that garlalin/image/case/thumb exists under the external storage root and returns
	 * its absolute path. The result of mkdirs is not checked.
	 */
	public String getThumbPath() {
		File rootFile = Environment.getExternalStorageDirectory();
		String subDir = "/image/case/thumb/";
		String newdir = "garlalin" + subDir;
		File newFile = new File(rootFile, newdir);
		if (!newFile.exists()) {
			newFile.mkdirs();
		}
		return newFile.getAbsolutePath();
	}

	/**
	 * Same as getThumbPath, but for the compress directory.
	 */
	public String getCompressPath() {
		File rootFile = Environment.getExternalStorageDirectory();
		String subDir = "/image/case/compress/";
		String newdir = "garlalin" + subDir;
		File newFile = new File(rootFile, newdir);
		if (!newFile.exists()) {
			newFile.mkdirs();
		}
		return newFile.getAbsolutePath();
	}

	/**
	 * Writes to local_thumb when it is set, which is always the case for calls from
	 * CompressThumbImage. Otherwise it derives "thumb_" plus the local file's name, keeping the
	 * extension, records that path on img and writes there. Null img or an empty local file
	 * returns null.
	 */
	public String saveThumbImage(CaseImgInfo img, Bitmap bm) {
		String thumb_img = null;
		if (img != null) {
			if (img.getLocal_thumb() != null) {
				thumb_img = FileService.saveBitmap(bm, img.getLocal_thumb());

			} else if (img.getLocal_file() != null
					&& !img.getLocal_file().trim().equals("")) {
				String local_filename = img.getLocal_file();
				thumb_img = "thumb_"
						+ local_filename.substring(local_filename
								.lastIndexOf("/") + 1);
				thumb_img = getThumbPath() + "/" + thumb_img;
				img.setLocal_thumb(thumb_img);
				thumb_img = FileService.saveBitmap(bm, img.getLocal_thumb());
			}
		}
		return thumb_img;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the keyboard whenever the screen loses the foreground.
		hideSoftInput();
	}

	private void hideSoftInput() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (focus == null) {
			return;
		}
		im.hideSoftInputFromWindow(focus.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
