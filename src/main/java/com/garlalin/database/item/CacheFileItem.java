/*
 * Describes one cache file through its full name, that name split at the last dot, an optional
 * Directory and File, and the time at which it should be cleaned. The name and its two parts are
 * kept in step by setName and setFile, and the File is built on demand from the directory and the
 * name.
 */
package com.garlalin.database.item;

import com.garlalin.tool.Directory;

import java.io.File;
import java.util.Date;

public class CacheFileItem {
	
	private String name;
	private String firstName;
	private String lastName;
	private File file;
	private Directory directory;
	private Date cleanTime;

	public CacheFileItem() {
	}

	public CacheFileItem(File file) {
		this.setFile(file);
	}

	/**
	 * Sets the clean time to now plus timeLen milliseconds; a timeLen of 60000 gives one minute
	 * from now.
	 */
	public CacheFileItem(String name, long timeLen) {
		this.setName(name);
		this.cleanTime = new Date(new Date().getTime() + timeLen);
	}
	
	public Date getCleanTime() {
		return cleanTime;
	}

	public Directory getDirectory() {
		return directory;
	}

	/**
	 * The File built here is cached, so setting a different directory later does not change it.
	 */
	public File getFile() {
		if (file == null && this.getDirectory() != null) {
			file = new File(this.getDirectory().getDir(), this.getName());
		}
		return file;
	}
	public String getFirstName() {
		return this.firstName;
	}

	public String getLastName() {
		return this.lastName;
	}

	/**
	 * When no name has been set, it is built as firstName + "." + lastName and kept.
	 */
	public String getName() {
		if (this.name == null) {
			StringBuilder name = new StringBuilder(firstName).append(".");
			name.append(lastName);
			this.name = name.toString();
		}
		return this.name;
	}

	public void setCleanTime(Date cleanTime) {
		this.cleanTime = cleanTime;
	}

	public void setDirectory(Directory directory) {
		this.directory = directory;
	}

	public void setFile(File file) {
		String fileName = file.getName();
		this.setName(fileName);
		this.file = file;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * The name must contain a dot. It is split at the last dot, so "a.b.txt" gives firstName "a.b"
	 * and lastName "txt".
	 */
	public void setName(String name) {
		this.name = name;
		int dotindex = name.lastIndexOf(".");
		String firstName = name.substring(0, dotindex);
		this.firstName = firstName;
		String lastName = name.substring(dotindex + 1);
		this.lastName = lastName;
	}

}
