/*
 * Wraps one folder; getDir returns the File given to the constructor.
 */
package com.garlalin.tool;

import java.io.File;

/**
 * 缓存文件所在的目录
 */
public class Directory {

	private File dir;

	public Directory(File dir) {
		this.dir = dir;
	}

	public File getDir() {
		return dir;
	}
}
