/*
 * Shows a case image's local thumbnail or full file in an ImageView, looking first in ImageCache,
 * then decoding from disk and caching the result. The static helpers write scaled copies under
 * garlalin/image/case/compress and garlalin/image/case/thumb on external storage. Target names are
 * derived from the source file name with a "compress_" or "thumb_" prefix. The paths that
 * FileService.saveBitmap returns are written back into the CaseImgInfo.
 */
package com.garlalin.tool;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.easemob.util.ImageUtils;
import com.garlalin.bean.CaseImgInfo;
import com.garlalin.cache.ImageCache;

import java.io.File;

public class CaseImageControl {

	private Handler handler = new Handler();

	public void showLocalThumbImage(ImageView image, final CaseImgInfo img) {
		if (img != null && img.getLocal_thumb() != null && !img.getLocal_thumb().trim().equals("")) {
			// The view's tag records which path it is meant to show.
			image.setTag(img.getLocal_thumb());
			// A disk hit is stored in ImageCache, so a later call for the same path skips
			// decoding.
			Bitmap bm = ImageCache.getBitmap(img.getLocal_thumb());
			if (bm != null) {
				image.setImageBitmap(bm);
			} else {
				bm = FileService.getImage(img.getLocal_thumb());
				if (bm != null) {
					ImageCache.putBitmap(img.getLocal_thumb(), bm);
					image.setImageBitmap(bm);
				}
			}
		}
	}

	public void showLocalImage(ImageView image, final CaseImgInfo img) {
		// Unlike the thumbnail variant, a blank path is not rejected here.
		if (img != null && img.getLocal_file() != null) {
			image.setTag(img.getLocal_file());
			Bitmap bm = ImageCache.getBitmap(img.getLocal_file());
			if (bm != null) {
				image.setImageBitmap(bm);
			} else {
				bm = FileService.getImage(img.getLocal_file());
				if (bm != null) {
					ImageCache.putBitmap(img.getLocal_file(), bm);
					image.setImageBitmap(bm);
				}
			}
		}
	}

	/**
	 * An existing local_thumb is reused as the target. Otherwise a name is derived:
	 * "/sdcard/DCIM/a.jpg" becomes "<thumb dir>/thumb_a.jpg", and it is stored on img before
	 * saving. The method returns null when img is null or both paths are missing.
	 */
	public static String saveThumbImage(CaseImgInfo img, Bitmap bm) {
		String thumb_img = null;
		if (img != null) {
			if (img.getLocal_thumb() != null) {
				thumb_img = FileService.saveBitmap(bm, img.getLocal_thumb());
			} else if (img.getLocal_file() != null && !img.getLocal_file().trim().equals("")) {
				String local_filename = img.getLocal_file();
				thumb_img = "thumb_" + local_filename.substring(local_filename.lastIndexOf("/") + 1);
				thumb_img = getThumbPath() + "/" + thumb_img;
				img.setLocal_thumb(thumb_img);
				thumb_img = FileService.saveBitmap(bm, img.getLocal_thumb());
			}
		}
		return thumb_img;
	}

	public static String saveCompressImage(CaseImgInfo img, Bitmap bm) {
		String compress_img = null;
		if (img != null && img.getLocal_file() != null) {
			compress_img = FileService.saveBitmap(bm, img.getLocal_file());
		}
		return compress_img;
	}

	/**
	 * Example: "/x/photo.jpg" becomes "<compress dir>/compress_photo.img". A name with no dot
	 * keeps its whole name, because the "compress_" prefix means ext_pos is never 0.
	 */
	public static String saveCompressImage(Bitmap bm, String file_path) {
		String compress_img = null;
		if (file_path != null) {
			String compress_name = "compress_" + file_path.substring(file_path.lastIndexOf("/") + 1);
			int ext_pos = compress_name.lastIndexOf(".");
			if (ext_pos > 0) {
				String main_name = compress_name.substring(0, ext_pos);
				compress_name = main_name + ".img";
			}
			String local_compress_img = CaseImageControl.getCompressPath() + "/"
					+ compress_name;
			compress_img = FileService.saveBitmap(bm, local_compress_img);
		}
		return compress_img;
	}

	/**
	 * Creates the directory on each call if it is missing, so callers can write into the returned
	 * path directly.
	 */
	public static String getThumbPath() {
		// extenal storage path
		// /storage/emulated/0/garlalin/image/case/thumb
		File rootFile = Environment.getExternalStorageDirectory();
		String subpath = "/image/case/thumb/";
		String newdir = "garlalin" + subpath;
		File newFile = new File(rootFile, newdir);

		if (!newFile.exists()) {
			newFile.mkdirs();
		}
		return newFile.getAbsolutePath();
	}

	public static String getCompressPath() {
		// extenal storage path
		// /storage/emulated/0/garlalin/image/case/compress
		File rootFile = Environment.getExternalStorageDirectory();
		String subpath = "/image/case/compress/";
		String newdir = "garlalin" + subpath;
		File newFile = new File(rootFile, newdir);

		if (!newFile.exists()) {
			newFile.mkdirs();
		}
		return newFile.getAbsolutePath();
	}

	/**
	 * Target paths are set first because saveCompressImage and saveThumbImage read them from
	 * compress_img. Each field is then replaced with the path the save actually returned. Unlike
	 * the other compress helper, the original extension is kept.
	 */
	public static CaseImgInfo CompressImage(String local_file) {
		CaseImgInfo compress_img = null;
		if (local_file != null) {
			compress_img = new CaseImgInfo();
			String compress_name = "compress_" + local_file.substring(local_file.lastIndexOf("/") + 1);
		    String local_compress_img = CaseImageControl.getCompressPath() + "/" + compress_name;
		    compress_img.setLocal_file(local_compress_img);

			String thumb_name = "thumb_" + local_file.substring(local_file.lastIndexOf("/") + 1);
			String local_thumb_img = CaseImageControl.getThumbPath() + "/" + thumb_name;
			compress_img.setLocal_thumb(local_thumb_img);

			// The source is decoded twice: scaled for 480×800 as the compressed copy, and scaled
			// for 100×100 as the thumbnail.
			Bitmap bm = ImageUtils.decodeScaleImage(local_file, 480, 800);
			String path = saveCompressImage(compress_img, bm);
			compress_img.setLocal_file(path);

			bm = ImageUtils.decodeScaleImage(local_file, 100, 100);
			path = saveThumbImage(compress_img, bm);
			compress_img.setLocal_thumb(path);
		}
		return compress_img;
	}

	/**
	 * Produces only a thumbnail with a ".img" extension; "a.jpg" becomes "<thumb
	 * dir>/thumb_a.img".
	 */
	public static CaseImgInfo CompressThumbImage(String local_file) {
		CaseImgInfo compress_img = null;
		if (local_file != null) {
			compress_img = new CaseImgInfo();
			String compress_name = "thumb_" + local_file.substring(local_file.lastIndexOf("/") + 1);
			int ext_pos = compress_name.lastIndexOf(".");
			if (ext_pos > 0) {
				String main_name = compress_name.substring(0, ext_pos);
				compress_name = main_name + ".img";
			}
			String local_compress_img = CaseImageControl.getThumbPath() + "/" + compress_name;
			compress_img.setLocal_thumb(local_compress_img);

			File local_img = new File(local_compress_img);
			// An existing thumbnail file is reused without decoding, and local_thumb keeps the
			// derived path.
			if (!local_img.exists()) {
				Bitmap bm = ImageUtils.decodeScaleImage(local_file, 100, 100);
				String path = saveThumbImage(compress_img, bm);
				compress_img.setLocal_thumb(path);
			}
		}
		return compress_img;
	}

}
