/*
 * Shows a photo whose path comes in the intent, lets the user enter a food name and calories, and
 * uploads them with the photo as a multipart request. init reads the path, the record time and the
 * diet type, then initView reads the file into memory, decodes a downsampled preview and wires the
 * finish button. The two static helpers do the two-pass bitmap decode, first reading only the
 * image size and then sampling it down toward 480x800. The upload callback reports the result and,
 * except when the server rejects the upload, sets the refresh flag for the food home screen in
 * DirectAccessLruCache and closes this screen.
 */
package com.garlalin.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.http.HttpMultiUploadFileTask;
import com.garlalin.tool.JSONObjectProxy;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EditPhotoActivity extends BaseActivity {
	private ImageView phone;
	private String filePath = "";
	private EditText edit_food_calorie, edit_food_name;
	/**
	 * Zero means no time was passed; it is replaced with the current time in seconds at upload.
	 */
	private long time = 0;
	/**
	 * Sent as the last path segment of the upload URL.
	 */
	private int diet_type = 0;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.edit_photo_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		filePath = getIntent().getStringExtra("file");
		time = getIntent().getLongExtra("time", 0);
		diet_type = getIntent().getIntExtra("diet_type", 0);
		setTitleText(R.string.photo_record);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditPhotoActivity.this.finish();
			}
		});
		initView();
	}

	/**
	 * The first decode sets only outWidth/outHeight without allocating pixels; the second decodes
	 * at the chosen sample size.
	 */
	public static Bitmap getBitmapByBytes(byte[] bitmapBytes, int width, int height) {
		if (bitmapBytes == null)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opts);
		int sampleSize = calculateInSampleSize(opts, width, height);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opts);
	}

	/**
	 * The larger ratio is used so both sides shrink toward the target; e.g. a 3000x4000 image
	 * gives round(4000/800)=5 and round(3000/480)=6, so 6. Math.round means a ratio under 1.5
	 * yields 1, so an image up to about 1.5 times the target is not reduced.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Reads the whole file into memory; a missing file throws FileNotFoundException, which
	 * initView catches.
	 */
	private byte[] toByteArray(String filename) throws IOException {
		File f = new File(filename);
		if (!f.exists()) {
			throw new FileNotFoundException(filename);
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(f));
			int buf_size = 1024;
			byte[] buffer = new byte[buf_size];
			int len = 0;
			while (-1 != (len = in.read(buffer, 0, buf_size))) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown after logging so the caller's catch skips the preview.
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			bos.close();
		}
	}

	private void initView() {
		phone = (ImageView) findViewById(R.id.phone);
		edit_food_name = (EditText) findViewById(R.id.edit_food_name);
		edit_food_calorie = (EditText) findViewById(R.id.edit_food_calorie);
		// Any failure while loading or decoding is only logged; the preview stays empty but the
		// finish button below is still wired.
		try {
			byte[] buf = toByteArray(filePath);
			phone.measure(0, 0);
			// 480 is the width bound and 800 the height bound.
			Bitmap bm = getBitmapByBytes(buf, 480, 800);
			if (bm != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The format follows the file name's ending: "jpg" gives JPEG, "png" gives PNG,
				// anything else JPEG, all at quality 80.
				if (filePath.endsWith("jpg")) {
					bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				} else if (filePath.endsWith("png")) {
					bm.compress(Bitmap.CompressFormat.PNG, 80, baos);
				} else {
					bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				}
				phone.setImageBitmap(bm);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setTitleBtnRight(R.string.finish, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot start another upload; onEnd turns it back on.
				setTitleBtnRightEnablity(false);
				int calorie = 0;
				// An empty calorie field sends 0.
				if ((edit_food_calorie.getText().toString().trim() != null) && (edit_food_calorie.getText().toString().trim().length() > 0)) {
					calorie = Integer.parseInt(edit_food_calorie.getText().toString().trim());
				}
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("user_id", String.valueOf(getUser_id() + ""));
				param.put("food_name", edit_food_name.getText().toString().trim());
				param.put("calory", String.valueOf(calorie));
				HashMap<String, List<File>> file = null;
				// The file map stays null when the path is missing or is not a regular file, so
				// only the text fields are sent.
				if (filePath != null) {
					File f = new File(filePath);
					if (f.exists() && f.isFile()) {
						file = new HashMap<String, List<File>>();
						List<File> fileList = new ArrayList<File>();
						fileList.add(new File(filePath));
						file.put("file", fileList);
					}
				}
				// Milliseconds are divided down to seconds; e.g. 1700000000123 ms becomes
				// 1700000000.
				if (time == 0) {
					time = new Date().getTime() / 1000;
				}

				String functionId = "https://dev.garlalin.com/dietrecord/photoIngredient/" + time + "/" + diet_type;

				HttpMultiUploadFileTask httpMultiUploadFileTask = new HttpMultiUploadFileTask(getCurrentActivity(), param, file, true) {

					@Override
					public boolean isStop() {
						return false;
					}

					@Override
					public void stop() {

					}

					@Override
					public void onError() {

					}

					@Override
					public void onProgress(int total, int current) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onEnd(JSONObjectProxy json) {
						// A null reply is treated as a network error, yet the refresh flag is
						// still set and the screen closes; a nonzero success shows the server
						// message and keeps the screen open for another try.
						if (json != null) {
							int code = json.getIntOrNull("success");
							String message = json.getStringOrNull("message");
							if (code == 0) {
								Toast.makeText(EditPhotoActivity.this.getCurrentActivity(), "拍照上传成功！", Toast.LENGTH_SHORT).show();
								DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshEditFoodHome, "YES");
								EditPhotoActivity.this.finish();
							} else {
								Toast.makeText(EditPhotoActivity.this.getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(EditPhotoActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
							DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshEditFoodHome, "YES");
							EditPhotoActivity.this.finish();
						}
						// Runs in every branch, including after finish has been called.
						setTitleBtnRightEnablity(true);
					}

				};
				httpMultiUploadFileTask.executes(functionId);
			}
		});

	}
}
