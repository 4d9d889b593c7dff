/*
 * Builds paths under the external storage root for callers that pass folders relative to it. Both
 * getFileName forms create the folder first. deleteDir and saveBitmap hand the work to
 * FileService.
 */
package com.garlalin.tool;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * Files under the external storage root. The folder arguments are paths relative to that root,
 * e.g. "/garlalin/image/temp/".
 */
public class FileUtils {

	/**
	 * <external storage>/dir, created when missing.
	 */
	private static File getDir(String dir) {
		// A null dir resolves to the storage root itself.
		File folder = new File(Environment.getExternalStorageDirectory(), dir == null ? "" : dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * A new file path in <external storage>/dir named by the current time, e.g.
	 * ".../garlalin/camera/1457142600000.jpg". The folder is made; the file is not.
	 */
	public static String getFileName(String dir) {
		// External storage is not checked for being mounted here; the file is only named.
		return new File(getDir(dir), System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	/**
	 * The path in <external storage>/dir that has the same file name as srcPath, e.g.
	 * ("/garlalin/image/temp/", "/sdcard/DCIM/a.jpg") gives ".../garlalin/image/temp/a.jpg". The
	 * folder is made; the file is not.
	 */
	public static String getFileName(String dir, String srcPath) {
		// lastIndexOf gives -1 when srcPath has no "/", so substring(0) keeps the whole string as
		// the name. A path ending in "/" gives an empty name, which resolves to the folder itself.
		String name = srcPath == null ? System.currentTimeMillis() + ".jpg"
				: srcPath.substring(srcPath.lastIndexOf("/") + 1);
		return new File(getDir(dir), name).getAbsolutePath();
	}

	/**
	 * Deletes <external storage>/dir and everything in it.
	 */
	public static void deleteDir(String dir) {
		if (dir == null) {
			return;
		}
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		// Goes through FileService.deleteSubFile, which removes the children before the folder.
		FileService.deleteSubFile(folder.getAbsolutePath());
	}

	/**
	 * Saves bm at the full path file_path (JPEG, or PNG for ".png"). Returns the path, or null
	 * when bm is null or the write fails.
	 */
	public static String saveBitmap(Bitmap bm, String file_path) {
		return FileService.saveBitmap(bm, file_path);
	}
}
