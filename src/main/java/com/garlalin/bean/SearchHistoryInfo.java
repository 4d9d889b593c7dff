/*
 * Holds one saved search term with a use count and a last-update timestamp as plain fields set and
 * read by callers. Nothing here increments frequency or refreshes the time.
 */
package com.garlalin.bean;

/**
 * 搜索历史关键字，来自 SearchHistoryDBHelper；updated_at 为毫秒
 */
public class SearchHistoryInfo {

	private String keyWord;
	private int frequency;
	private long updated_at;

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public long getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(long updated_at) {
		this.updated_at = updated_at;
	}
}
