/*
 * Opens the system picker for one or more images and copies each picked image to a local file
 * through SelectPicActivity.copyToFile. Each copied file is appended to the shared
 * Bimp.tempSelectBitmap until that list holds MAX_SELECT items. The screen finishes as soon as the
 * picker returns: with RESULT_OK when data came back, otherwise with no result set.
 */
package com.garlalin.activity.tool;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.SelectPicActivity;
import com.garlalin.bean.ImageItem;
import com.garlalin.tool.Bimp;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：从系统相册选取一张或多张图片，放进 Bimp.tempSelectBitmap（最多 9 张），以 RESULT_OK 返回。
 */
public class AlbumActivity extends BaseActivity {

	private static final int PICK_IMAGES = 1;
	/** 已选图片的上限 */
	private static final int MAX_SELECT = 9;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.album_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("相册");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.open_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlbum();
			}
		});
		// The picker opens automatically only on first creation, so recreating the activity does
		// not launch a second picker.
		if (savedInstanceState == null) {
			openAlbum();
		}
	}

	private void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		try {
			startActivityForResult(intent, PICK_IMAGES);
		} catch (ActivityNotFoundException e) {
			// With no app able to pick images, only a toast appears and the screen stays open with
			// its manual button.
			Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGES) {
			return;
		}
		// Cancelling or getting no data finishes without setResult, so the caller sees
		// RESULT_CANCELED.
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		List<Uri> uris = new ArrayList<Uri>();
		// Several picks arrive as ClipData, while a single pick may come only through getData, so
		// both are checked.
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				uris.add(clip.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		for (Uri uri : uris) {
			// The cap counts images already in the shared list. With 7 there, picking 4 adds 2,
			// then shows the toast and stops.
			if (Bimp.tempSelectBitmap.size() >= MAX_SELECT) {
				Toast.makeText(this, "最多选择" + MAX_SELECT + "张图片", Toast.LENGTH_SHORT).show();
				break;
			}
			String path = SelectPicActivity.copyToFile(this, uri);
			// A copy that yields null is skipped with no message, and RESULT_OK is still returned.
			if (path != null) {
				ImageItem item = new ImageItem();
				item.setImagePath(path);
				Bimp.tempSelectBitmap.add(item);
			}
		}
		setResult(RESULT_OK);
		finish();
	}
}
