/*
 * Stream helpers that copy an InputStream in 16 KB chunks into memory, into a file or into a
 * decoded string. Each chunk's size and the running total go to an optional ProgressListener.
 * readAsString builds on readAsBytes, and readAsFile can be cut short by a StopController.
 */
package com.garlalin.tool;

import com.garlalin.http.StopController;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class IOUtil {

	private static int bufferSize = 1024 * 16;

	public static byte[] readAsBytes(InputStream is, ProgressListener listener) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[bufferSize];
		int len;
		int available = 0;
		// The caller keeps ownership of is: it is read to the end but never closed here.
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
			available += len;
			if (listener != null)
				listener.notify(len, available);
		}
		byte[] result = bos.toByteArray();

		if (bos != null) {
			try {
				bos.close();
			} catch (Exception e) {
			}
		}

		return result;
	}

	/** 文件存储方式下载返回文件 **/
	public static void readAsFile(InputStream is, FileOutputStream fos, ProgressListener listener, StopController controller) throws Exception {
		byte[] buffer = new byte[bufferSize];
		int len;
		int available = 0;
		// If either stream is null nothing is copied and fos stays open.
		if (is != null && fos != null) {
			// controller must be non-null. It is checked after each read, so a stop request drops
			// the chunk just read.
			while ((len = is.read(buffer)) != -1 && !controller.isStop()) {
				fos.write(buffer, 0, len);
				available += len;
				if (listener != null)
					listener.notify(len, available);
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static String readAsString(InputStream is, String charset) throws Exception {
		return readAsString(is, charset, null);
	}

	public static String readAsString(InputStream is, String charset, ProgressListener listener) throws Exception {
		String result = null;
		try {
			// An unknown charset yields null instead of an exception; read errors still propagate.
			result = new String(readAsBytes(is, listener), charset);
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	public interface ProgressListener {
		public void notify(int delta, int available);
	}

}
