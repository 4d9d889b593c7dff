/*
 * Gets one image from the camera or the gallery, copies it into a file in the app's own storage,
 * and returns that file's path as "photo_path". The camera path first checks the runtime
 * permission, then creates an empty MediaStore entry for the camera to write into, and keeps its
 * uri across recreation. The gallery path tries ACTION_PICK first and then ACTION_GET_CONTENT.
 * Both paths end in onActivityResult, which resolves the uri and copies it with copyToFile. It
 * finishes with RESULT_OK only when a non-empty file was written.
 */
package com.garlalin.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照或从相册选取一张，以 RESULT_OK 和 "photo_path"（本地文件路径）交回调用页面；
 * 取消或返回时不交回结果。
 */
public class SelectPicActivity extends BaseActivity {

	/**
	 * Serves as both the camera request code and the permission request code, so
	 * onRequestPermissionsResult and onActivityResult both match it.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	/** 相机把照片写到这个相册条目，界面重建后从 savedInstanceState 取回 */
	private Uri photoUri;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.select_pic_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the pending camera uri, since the camera result can arrive after this
			// activity was recreated.
			photoUri = savedInstanceState.getParcelable("photo_uri");
		}
		setTitleText("选择图片");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button take_photo = (Button) findViewById(R.id.take_photo);
		take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 声明了相机权限的应用须先获得授权才能调用系统相机
				if (Build.VERSION.SDK_INT >= 23
						&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					// takePhoto then runs from onRequestPermissionsResult once the user grants the
					// permission.
					requestPermissions(new String[] { Manifest.permission.CAMERA }, TAKE_PHOTO);
				} else {
					takePhoto();
				}
			}
		});
		Button pick_photo = (Button) findViewById(R.id.pick_photo);
		pick_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhoto();
			}
		});
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo_uri", photoUri);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == TAKE_PHOTO) {
			// An empty grantResults array, as when the request is interrupted, counts as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePhoto();
			} else {
				Toast.makeText(this, "没有相机权限，无法拍照", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 拍照：照片写入相册新条目 */
	private void takePhoto() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			// The insert can return null or throw when storage is unavailable; both cases end with
			// a toast and no camera launch.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (RuntimeException e) {
			photoUri = null;
		}
		if (photoUri == null) {
			Toast.makeText(this, "无法保存照片", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this uri, so onActivityResult reads photoUri rather
		// than the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		try {
			startActivityForResult(intent, TAKE_PHOTO);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
		}
	}

	/** 从相册选取 */
	private void pickPhoto() {
		// Falls back to the generic content chooser when no app handles ACTION_PICK, and shows a
		// toast only when neither kind of app exists.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			startActivityForResult(intent, PICK_PHOTO);
		} catch (ActivityNotFoundException e) {
			Intent content = new Intent(Intent.ACTION_GET_CONTENT);
			content.setType("image/*");
			try {
				startActivityForResult(content, PICK_PHOTO);
			} catch (ActivityNotFoundException e1) {
				Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != TAKE_PHOTO && requestCode != PICK_PHOTO) {
			return;
		}
		if (resultCode != RESULT_OK) {
			// 取消拍照时删除空的相册条目，留在本页重新选择
			if (requestCode == TAKE_PHOTO && photoUri != null) {
				try {
					getContentResolver().delete(photoUri, null, null);
				} catch (RuntimeException e) {
				}
				photoUri = null;
			}
			return;
		}
		// Camera results use the stored uri. Gallery results use the returned data, which may be
		// null; in that case copyToFile returns null and the failure toast is shown.
		Uri uri = requestCode == TAKE_PHOTO ? photoUri : (data != null ? data.getData() : null);
		String path = copyToFile(this, uri);
		if (path == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("photo_path", path);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 把图片 uri 的内容存为本应用目录下的文件，返回其路径；file 形式的 uri 直接返回路径，读取失败返回 null。
	 */
	public static String copyToFile(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A uri with no scheme or with the file scheme already names a local path, so it is
		// returned without copying or checking.
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Prefers the app's external pictures directory and falls back to a "pictures" folder in
		// internal storage when that directory is unavailable.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), "pictures");
		}
		dir.mkdirs();
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop; a failure during the
			// copy deletes the partial file and returns null.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			file.delete();
			return null;
		} catch (RuntimeException e) {
			file.delete();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
		// An empty copy, as from a provider that returned no bytes, is reported as null, the same
		// as a failure.
		return file.length() > 0 ? file.getAbsolutePath() : null;
	}
}
