/*
 * Shows one image in a zoomable PhotoView, chosen from intent extras. A local file passed as "uri"
 * takes precedence over a remote "img_url". With neither, the no_img drawable is shown.
 */
package com.garlalin.activity.tool;

import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.task.LoadLocalBigImgTask;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.photoview.PhotoView;

/**
 * 大图显示：本地图片以 "uri"（文件路径的 Uri）传入，网络图片以 "img_url" 传入。
 */
public class ShowBigImage extends BaseActivity {

	private PhotoView image;
	private ProgressBar pb;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.show_big_image_activity_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("查看图片");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image = (PhotoView) findViewById(R.id.image);
		pb = (ProgressBar) findViewById(R.id.pb);

		Uri uri = getIntent().getParcelableExtra("uri");
		String img_url = getIntent().getStringExtra("img_url");
		if (uri != null) {
			// 调用方用 Uri.parse(文件路径)，路径即 uri 的 path
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// The local file is decoded by LoadLocalBigImgTask, which is sized to the screen's
			// pixel width and height. The progress bar is handed over so the task can show
			// loading.
			new LoadLocalBigImgTask(this, uri.getPath(), image, pb, metrics.widthPixels,
					metrics.heightPixels).execute();
		} else if (!StringUtils.isEmpty(img_url)) {
			// Glide shows default_image until the download finishes.
			Glide.with(this).load(img_url).placeholder(R.drawable.default_image).into(image);
		} else {
			image.setImageResource(R.drawable.no_img);
		}
	}
}
