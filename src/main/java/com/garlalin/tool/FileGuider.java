/*
 * Plain holder that callers fill through its setters and FileService.openFileOutput reads.
 * openFileOutput picks the location from space and compares availableSize with the free space. It
 * passes mode only to Context.openFileOutput, for private files.
 */
package com.garlalin.tool;

/**
 * Describes a file to write through FileService.openFileOutput: where it goes (external storage
 * root or the app's private files), its name, the Context mode for private files, and how many
 * bytes it needs.
 */
public class FileGuider {

	/**
	 * 存储位置：外部存储根目录，或应用私有目录
	 */
	public enum StorageType {
		STORAGE_EXTERNAL, STORAGE_INTERNAL
	}

	/**
	 * Private app storage is used when setSpace is never called.
	 */
	private StorageType space = StorageType.STORAGE_INTERNAL;
	private String fileName;
	/**
	 * A Context file mode, read only for STORAGE_INTERNAL; left unset it is 0, the value of
	 * Context.MODE_PRIVATE.
	 */
	private int mode;
	/**
	 * 文件大小（字节），0 或负数表示未知
	 */
	private long availableSize;
	/**
	 * Set by the callers for files whose name must stay as given; FileService never renames a
	 * file, so it only records the wish.
	 */
	private boolean immutable;

	public StorageType getSpace() {
		return space;
	}

	public void setSpace(StorageType space) {
		this.space = space;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public long getAvailableSize() {
		return availableSize;
	}

	public void setAvailableSize(long availableSize) {
		this.availableSize = availableSize;
	}

	public boolean isImmutable() {
		return immutable;
	}

	public void setImmutable(boolean immutable) {
		this.immutable = immutable;
	}
}
