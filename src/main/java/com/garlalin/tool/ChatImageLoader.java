/*
 * Shows a chat image message in a PhotoView, trying in turn the bitmap cache, the local file, and
 * a download of the remote file. showBigChatImage returns a bitmap to show at once: the cached
 * image, the cached thumbnail or the no_img placeholder. It starts any slower load in the
 * background. downloadImage saves the remote file at the path from getLocalFilePath on a new
 * thread, and its callback then updates the view on the UI thread. A static map shared by all
 * instances holds the URLs being downloaded, so the same file is not fetched twice at once.
 */
package com.garlalin.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.easemob.chat.EMChatConfig;
import com.easemob.chat.ImageMessageBody;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.ImageUtils;
import com.easemob.util.PathUtil;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.cache.ImageCache;
import com.garlalin.log.Log;
import com.garlalin.task.LoadLocalBigImgTask;
import com.garlalin.view.photoview.PhotoView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatImageLoader {
	private BaseActivity context;
	private ImageMessageBody body;
	/**
	 * Maps each in-flight remote URL to itself. An entry is added before a download starts and
	 * removed in both the success and the error callback.
	 */
	private static ConcurrentHashMap<String, String> sDownloadingSet = new ConcurrentHashMap<String, String>();
	private PhotoView image = null;

	public ChatImageLoader(BaseActivity ctx, PhotoView image, ImageMessageBody body) {
		context = ctx;
		this.body = body;
		this.image = image;
	}

	public Bitmap showBigChatImage() {
		Bitmap bitmap = null;
		if(body != null){
			final String localUrl =body.getLocalUrl();
			if(localUrl !=null){
				// A cache hit returns at once. If the path is set but the image is neither cached
				// nor on disk, control falls through to the remote URL below.
				bitmap = ImageCache.getBitmap(localUrl);
				if(bitmap != null){
					return bitmap;
				}else if(new File(localUrl).exists()){
					LoadLocalBigImgTask task = new LoadLocalBigImgTask(context, localUrl, image, null,640,960);
					// On API 11 and later, executeOnExecutor runs the task on the shared thread
					// pool; older platforms use execute. The placeholder is returned while the
					// task loads the file into the view.
					if (android.os.Build.VERSION.SDK_INT > 10) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					} else {
						task.execute(new Void[0]);
					}
					return BitmapFactory.decodeResource(context.getResources(), R.drawable.no_img);
				}
			}
			final String remoteUrl = body.getRemoteUrl();
			String shareSecret = body.getSecret();
			if(remoteUrl !=null){
				Map<String, String> maps = new HashMap<String, String>();
				if(!TextUtils.isEmpty(shareSecret))
					maps.put("share-secret", shareSecret);
				// contains on ConcurrentHashMap tests values, which match the keys here because
				// each entry stores the URL as both.
				if(sDownloadingSet.contains(remoteUrl)){
					bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_img);
				}else {
					// Marked before downloadImage, so a second call during the download sees the
					// URL and returns only the placeholder.
					sDownloadingSet.put(remoteUrl, remoteUrl);
					downloadImage(remoteUrl,maps);
					// While the full image downloads, the cached thumbnail is shown if there is
					// one, else the placeholder.
					if(body.getThumbnailUrl() != null){
						bitmap = ImageCache.getBitmap(body.getThumbnailUrl());
						if(bitmap == null)
							bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_img);
					}else{
						bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_img);
					}
				}
			}else{
				final String thumbnail = body.getThumbnailUrl();
				if(thumbnail !=null){
					bitmap = ImageCache.getBitmap(body.getThumbnailUrl());
					if(bitmap == null)
						bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_img);
				}else{
					bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_img);
				}
			}
		}else{
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_img);
		}
		return bitmap;
	}
	private void downloadImage(final String remoteUrl, Map<String, String> headers) {
		// The target file comes from the URL alone, so two URLs with the same last segment map to
		// one file.
		final String localFilePath  =  getLocalFilePath(remoteUrl);
		HttpFileManager httpFileMgr =  new HttpFileManager(context, EMChatConfig.getInstance().getStorageUrl());

		final CloudOperationCallback callback = new CloudOperationCallback() {
			@Override
			public void onSuccess(String resultMsg) {

				// View updates must run on the UI thread, so decoding and display are posted
				// there.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DisplayMetrics metrics = new DisplayMetrics();
						context.getWindowManager()
								.getDefaultDisplay()
								.getMetrics(metrics);
						int screenWidth = metrics.widthPixels;
						int screenHeight = metrics.heightPixels;

						// Decoded scaled to the screen size. The bitmap is cached under the local
						// file path, not under the remote URL.
						Bitmap bitmap = ImageUtils.decodeScaleImage(localFilePath,screenWidth,screenHeight);
						if(bitmap == null){
							image.setImageResource(R.drawable.no_img);
						}else{
							image.setImageBitmap(bitmap);
							ImageCache.putBitmap(localFilePath, bitmap);
						}
						sDownloadingSet.remove(remoteUrl);
					}
				});

			}

			@Override
			public void onError(String msg) {
				Log.e("###", "offline file transfer error:"+msg);
				// The partly written file is deleted and the URL released, so a later call can
				// start a fresh download.
				File file = new File(localFilePath);
				if(file.exists() && file.isFile())
					file.delete();
				sDownloadingSet.remove(remoteUrl);
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						image.setImageResource(R.drawable.no_img);
					}
				});
			}

			@Override
			public void onProgress(int progress) {
			}
		};

		// The download runs on its own thread, so showBigChatImage returns without waiting for it.
		new Thread(new Runnable() {
			public void run() {
				httpFileMgr.downloadFile(remoteUrl, localFilePath, headers,callback);
			}
		}).start();
	}
	public void stop(){

	}

	/**
	 * Keeps only the text after the last slash and places it in the PathUtil image directory. For
	 * example, files/x.jpg becomes <image dir>/x.jpg. A URL with no slash is used whole as the
	 * file name.
	 */
	public String getLocalFilePath(String remoteUrl) {
		String localPath;
		if (remoteUrl.contains("/")) {
            localPath = PathUtil.getInstance().getImagePath()
					              .getAbsolutePath()
								  + "/"
								  + remoteUrl.substring(remoteUrl
								              .lastIndexOf("/") + 1);
        } else {
			localPath = PathUtil.getInstance().getImagePath()
								.getAbsolutePath()
							 	+ "/" 
								+ remoteUrl;
		}
		return localPath;
	}

}
