/*
 * Pairs a statistics module key with its display name. Gson fills both from the same-named JSON
 * keys and leaves null for any key that is absent.
 */
package com.garlalin.bean;

/**
 * 统计模块（module_key 为 URL 片段），由 Gson 从 config/statistics 解析并存入 CustomTypeDBHelper
 */
public class ModuleInfo {

	private String module_key;
	private String module_name;

	public String getModule_key() {
		return module_key;
	}

	public void setModule_key(String module_key) {
		this.module_key = module_key;
	}

	public String getModule_name() {
		return module_name;
	}

	public void setModule_name(String module_name) {
		this.module_name = module_name;
	}
}
