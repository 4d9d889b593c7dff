/*
 * Manages the app's folder on external storage. getRootDirectory and getSubDirectory build the
 * paths and create missing folders on every lookup, and the save methods write bitmaps or streams
 * into those folders. getImage reads back what saveImage stored under the same ImageInfo name.
 * openFileOutput opens a stream described by a FileGuider, and safeDecodeStream uses ImageUtil's
 * sample-size rule.
 */
package com.garlalin.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.garlalin.bean.ImageInfo;
import com.garlalin.config.ConstSysConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app on external storage, under <external storage>/garlalin
 * (ConstSysConfig.rootFilePath): image/ for downloaded images named by ImageInfo.getName(),
 * temp/ for working copies, and the sub folders that callers name (e.g. /diet/share).
 */
public class FileService {

	/**
	 * 外部存储是否可用（已挂载、可写）
	 */
	public static boolean externalMemoryAvailable() {
		// Only MEDIA_MOUNTED counts; MEDIA_MOUNTED_READ_ONLY and every other state give false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * <external storage>/garlalin, created when missing.
	 */
	private static File getRootDirectory() {
		// No mount check happens here; getImage and openFileOutput call externalMemoryAvailable
		// themselves.
		File root = new File(Environment.getExternalStorageDirectory(), ConstSysConfig.rootFilePath);
		if (!root.exists()) {
			root.mkdirs();
		}
		return root;
	}

	private static File getSubDirectory(String sub) {
		// An empty sub, which saveBitmap passes for a null dir, resolves to the root itself.
		File dir = new File(getRootDirectory(), sub);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 临时文件目录 <external storage>/garlalin/temp（无结尾的 /）
	 */
	public static String getTempPath() {
		return getSubDirectory("temp").getAbsolutePath();
	}

	/**
	 * 网络图片的本地目录 <external storage>/garlalin/image. Every image shares it, whatever its
	 * type, so a file saved by saveImage is found again from the same URL.
	 */
	public static File getExternalImageDirectory(ImageInfo image) {
		return getSubDirectory("image");
	}

	/**
	 * Saves bm to the full path file_path (parent folders are made), as PNG when the name ends in
	 * ".png" and as JPEG otherwise. Returns the path, or null when bm or the path is null or the
	 * write fails. An existing file is replaced.
	 */
	public static String saveBitmap(Bitmap bm, String file_path) {
		if (bm == null || file_path == null) {
			return null;
		}
		File file = new File(file_path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// The path is lowercased first, so ".PNG" also selects PNG. Every other name, including
		// one with no extension, is written as JPEG.
		Bitmap.CompressFormat format = file_path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 90 affects only JPEG; PNG is lossless and ignores it.
			if (!bm.compress(format, 90, out)) {
				return null;
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Saves bm as <external storage>/garlalin + dir + "/" + name, e.g. ("/diet/share",
	 * "1457142600000.jpeg"). Returns the full path, or null on failure.
	 */
	public static String saveBitmap(Bitmap bm, String dir, String name) {
		if (bm == null || name == null) {
			return null;
		}
		// dir is joined under the garlalin root as a child path, e.g. "/diet/share" becomes
		// <root>/diet/share.
		File folder = getSubDirectory(dir == null ? "" : dir);
		return saveBitmap(bm, new File(folder, name).getAbsolutePath());
	}

	/**
	 * Decodes the image file at file_path; null when it is missing or can't be decoded.
	 */
	public static Bitmap getImage(String file_path) {
		if (file_path == null || !new File(file_path).isFile()) {
			return null;
		}
		try {
			// decodeFile gives null for content it can't decode, and an OutOfMemoryError on a
			// large image is turned into null too.
			return BitmapFactory.decodeFile(file_path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * The stored copy of a network image (saved by saveImage), or null.
	 */
	public static Bitmap getImage(ImageInfo image, Context context) {
		if (image == null || image.getName() == null || !externalMemoryAvailable()) {
			return null;
		}
		return getImage(new File(getExternalImageDirectory(image), image.getName()).getAbsolutePath());
	}

	/**
	 * Writes the whole stream to the stored copy of the image. The stream is read to its end but
	 * not closed. Returns false when nothing could be written; a partly written file is removed.
	 */
	public static boolean saveImage(ImageInfo image, InputStream is, Context context) {
		if (image == null || image.getName() == null || is == null) {
			return false;
		}
		// Unlike getImage, this does not call externalMemoryAvailable; if the file can't be
		// opened, the catch below handles it.
		File file = new File(getExternalImageDirectory(image), image.getName());
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Copies in 16 KB chunks until read returns -1.
			byte[] buf = new byte[16 * 1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
				}
				// The stream is closed before the delete and then set to null, so the finally
				// block does not close it a second time.
				out = null;
			}
			// Removes the partial content so a later getImage does not find a truncated file.
			file.delete();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Deletes the file at path, or the folder at path with everything in it.
	 */
	public static void deleteSubFile(String path) {
		if (path == null) {
			return;
		}
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		// A missing path is ignored, so deleting twice does no harm.
		if (!file.exists()) {
			return;
		}
		// Children go first because File.delete fails on a directory that is not empty.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * Opens the file that guider describes for writing: STORAGE_EXTERNAL is
	 * <external storage>/fileName, STORAGE_INTERNAL is the app's private file opened with the
	 * guider's mode. Returns null when there is no file name, external storage is not mounted,
	 * the known size (getAvailableSize) does not fit in the free space, or the file can't be
	 * opened.
	 */
	public static FileOutputStream openFileOutput(FileGuider guider, Context context) {
		if (guider == null || guider.getFileName() == null) {
			return null;
		}
		try {
			if (guider.getSpace() == FileGuider.StorageType.STORAGE_EXTERNAL) {
				if (!externalMemoryAvailable()) {
					return null;
				}
				File dir = Environment.getExternalStorageDirectory();
				// A size of 0 or less skips the free-space check.
				if (guider.getAvailableSize() > 0
						&& guider.getAvailableSize() > new StatFs(dir.getPath()).getAvailableBytes()) {
					return null;
				}
				// fileName may hold sub folders, such as "a/b.txt"; the missing parents are
				// created.
				File file = new File(dir, guider.getFileName());
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				return new FileOutputStream(file);
			} else {
				if (guider.getAvailableSize() > 0
						&& guider.getAvailableSize() > context.getFilesDir().getUsableSpace()) {
					return null;
				}
				// Context.openFileOutput throws IllegalArgumentException for a name that contains
				// a path separator, and the catch below returns null for it.
				return context.openFileOutput(guider.getFileName(), guider.getMode());
			}
		} catch (IOException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Decodes an image stream scaled down by a power of two while it stays at least width x
	 * height, e.g. a 2560x1920 image asked for 640x960 is decoded at 1280x960. Null when the
	 * stream can't be read or decoded.
	 */
	public static Bitmap safeDecodeStream(InputStream is, int width, int height) {
		if (is == null) {
			return null;
		}
		try {
			// The whole stream is buffered in memory because decoding needs two passes over the
			// same bytes, one for bounds and one for pixels, and an InputStream can't be rewound.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[16 * 1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			byte[] data = bytes.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// If the bounds pass fails, outWidth is not positive and the sample size falls back to
			// 1; the second decode then returns null.
			options.inSampleSize = ImageUtil.calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
