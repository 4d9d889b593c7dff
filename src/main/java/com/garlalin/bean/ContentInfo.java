/*
 * Builds a form-field description from one JSON object. The constructor reads the shared
 * attributes, then uses the type and validate strings to choose how value and default are read, so
 * value and init may hold a String, Double, Integer, List<String> or null. Options are bound to
 * AnswerInfo objects through Gson. Columns are built by tolist, which calls this same constructor
 * for each element, so nested fields follow the same parsing rules.
 */
package com.garlalin.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.log.Log;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ContentInfo {
	private String name;
    private String title;
    private boolean presence;
    private String type;
    private String surfix;
    private String validate;
    private Integer min;
    private Integer max;
    private Integer step;
    private Object value;
	private Object init;
    private List<AnswerInfo> options;
    private List<ContentInfo> columns;
    @SuppressWarnings("unchecked")
	public ContentInfo(JSONObjectProxy object){
    	this.name=object.getStringOrNull("name");
    	this.title=object.getStringOrNull("title");
    	// A missing or null presence flag becomes false instead of failing.
    	this.presence=Boolean.TRUE.equals(object.getBooleanOrNull("presence"));
    	this.type=object.getStringOrNull("type");
    	this.surfix=object.getStringOrNull("surfix");
    	this.validate=object.getStringOrNull("validate");
    	this.min=object.getIntOrNull("min");
    	this.max=object.getIntOrNull("max");
    	this.step=object.getIntOrNull("step");
    	// Label fields pick their value type from validate. The string branch and the fallback
    	// branch do the same thing: a missing entry or the literal text "null" becomes the empty
    	// string, for both value and default.
    	if("label".equals(type)){
    		if("string".equals(validate)){
    			value=object.getStringOrNull("value");
    			if(value == null || "null".equals(value)){
    				value = "";
    			}
    			init=object.getStringOrNull("default");
    			if(init == null || "null".equals(init)){
    				init = "";
    			}
    		}else if("float".equals(validate)){
    			value=object.getDoubleOrNull("value");
    			init=object.getDoubleOrNull("default");
    		}else if("integer".equals(validate)){
    			value=object.getIntOrNull("value");
    			init=object.getIntOrNull("default");
    		}else{
					value = object.getStringOrNull("value");
					if (value == null || "null".equals(value)) {
						value = "";
					}
					init = object.getStringOrNull("default");
					if (init == null || "null".equals(init)) {
						init = "";
					}
				}
    	}else if("checkbox".equals(type)){
    		// A checkbox value is a JSON array turned into a List<String> by Gson. init is not set
    		// in this branch and stays null.
    		JSONArrayPoxy arry=object.getJSONArrayOrNull("value");
    		if(arry!=null){
    			Gson gson = new Gson();
				value = gson.fromJson(arry.toString(), new TypeToken<List<String>>() {
				}.getType());
    		}
    		
    	}else if("number".equals(type)){
    		if("float".equals(validate)){
    			value=object.getDoubleOrNull("value");
    			init=object.getDoubleOrNull("default");
    		}else{
				// Without float validation, the value's text decides the type. For example, "12",
				// "-3" or "5.00" match the pattern, so both value and default are read as Integer,
				// while "2.5" reads both as Double. The default is typed by the value's format,
				// not by its own. A missing value leaves both null.
				String str = object.getStringOrNull("value");
				if (str != null) {
					if (str.trim().matches("-?\\d+(\\.0+)?")) {
						value = object.getIntOrNull("value");
						init = object.getIntOrNull("default");
					} else {
						value = object.getDoubleOrNull("value");
						init = object.getDoubleOrNull("default");
					}
				}
    		}
    	}else if("date".equals(type)){
    		value=object.getStringOrNull("value");
    		init=object.getStringOrNull("default");
    	}else{
    		value=object.getStringOrNull("value");
    	}
		// Options and columns are read whatever the type, so one field can carry both.
		JSONArrayPoxy arry = object.getJSONArrayOrNull("options");
		if (arry != null) {
			Gson gson = new Gson();
			options = gson.fromJson(arry.toString(),
					new TypeToken<List<AnswerInfo>>() {
					}.getType());
		}
		arry = object.getJSONArrayOrNull("columns");
		if (arry != null) {
			columns = ContentInfo.tolist(arry);
		}
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	public String getSurfix() {
		return surfix;
	}
	public void setSurfix(String surfix) {
		this.surfix = surfix;
	}
	public Object getInit() {
		return init;
	}
	public void setInit(Object init) {
		this.init = init;
	}
	public Integer getMin() {
		return min;
	}
	public void setMin(Integer min) {
		this.min = min;
	}
	public Integer getMax() {
		return max;
	}
	public void setMax(Integer max) {
		this.max = max;
	}
	public Integer getStep() {
		return step;
	}
	public void setStep(Integer step) {
		this.step = step;
	}
	public String getValidate() {
		return validate;
	}
	public void setValidate(String validate) {
		this.validate = validate;
	}
	public List<AnswerInfo> getOptions() {
		return options;
	}
	public void setOptions(List<AnswerInfo> options) {
		this.options = options;
	}
	public boolean isPresence() {
		return presence;
	}
	public void setPresence(boolean presence) {
		this.presence = presence;
	}
	public List<ContentInfo> getColumns() {
		return columns;
	}
	public void setColumns(List<ContentInfo> columns) {
		this.columns = columns;
	}
	
	/**
	 * Returns null, not an empty list, for a null or empty array. An element that throws
	 * JSONException is logged when Log.E is set and then skipped, so the result can be shorter
	 * than the input.
	 */
	public static ArrayList<ContentInfo> tolist(JSONArrayPoxy arry){
		ArrayList<ContentInfo> list = null;
		if(arry!= null && arry.length() > 0){
			list = new ArrayList<ContentInfo>();
			int size = arry.length();
			for(int i =0;i<size;i++){
				ContentInfo info;
				try {
					info = new ContentInfo(arry.getJSONObject(i));
					list.add(info);
				} catch (JSONException e) {
					if(Log.E)
						Log.e("", e.toString());
				}
			}
		}
		return list;
	}

}
