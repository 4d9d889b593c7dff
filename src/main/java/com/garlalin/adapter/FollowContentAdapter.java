/*
 * Renders a questionnaire in which each ContentInfo becomes a row whose layout depends on its type
 * string. Listeners write the answers straight back into the entries. Radio rows store the chosen
 * option's value when a button is checked, and text rows store their text when the field loses
 * focus, so getData returns the same list holding the entered answers. For every known type a row
 * is inflated afresh and the recycled view is ignored, which lets each type use a different
 * layout.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.AnswerInfo;
import com.garlalin.bean.ContentInfo;

import java.util.ArrayList;
import java.util.List;

public class FollowContentAdapter extends BaseAdapter {

	/**
	 * getData hands out this same list, so answers set by the row listeners are visible to its
	 * caller.
	 */
	private List<ContentInfo> data;
	private Activity context;
	private LayoutInflater inflater;

	public FollowContentAdapter(Activity c) {
		context = c;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<ContentInfo>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addData(List<ContentInfo> infos) {
		if (data == null) {
			data = new ArrayList<ContentInfo>();
		}
		// infos must be non-null, and the entries are appended after any already shown.
		data.addAll(infos);
		notifyDataSetChanged();
	}

	public List<ContentInfo> getData() {
		return data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContentInfo item = data.get(position);
		if (item.getType().equals("radio")) {
			final List<AnswerInfo> options = item.getOptions();
			int option_size = options.size();
			// Only two or three options have a layout. Other counts get the plain input row, as
			// the types below without a layout of their own.
			if (option_size == 3) {
				convertView = inflater.inflate(R.layout.radio_3_layout, null);
			} else if (option_size == 2) {
				convertView = inflater.inflate(R.layout.radio_2_layout, null);
			} else {
				convertView = inflater.inflate(R.layout.input_text_layout, null);
			}
			if (option_size == 2 || option_size == 3) {
				RadioGroup random_radio = (RadioGroup) convertView
						.findViewById(R.id.radio_group);
				TextView follow_title = (TextView) convertView
						.findViewById(R.id.content_title);
				// The listener is attached before the loop below checks the saved option, so that
				// check also passes through it and writes the same value back to the entry. Button
				// ids radio_1 to radio_3 map to option indexes 0 to 2.
				random_radio
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								switch (checkedId) {
								case R.id.radio_1:
									item.setValue(options.get(0).getValue());
									break;
								case R.id.radio_2:
									item.setValue(options.get(1).getValue());
									break;
								case R.id.radio_3:
									item.setValue(options.get(2).getValue());
									break;
								}
							}
						});
				// Option i labels the group's i-th child button. item.getValue() must be non-null
				// here. The button whose option value equals it is checked; for example, a saved
				// value matching option 1 checks the second button.
				for (int i = 0; i < option_size; i++) {
					RadioButton temp = (RadioButton) random_radio.getChildAt(i);
					temp.setText(options.get(i).getTitle());
					if (item.getValue().equals(options.get(i).getValue())) {
						random_radio.check(temp.getId());
					}
				}
				follow_title.setText(item.getTitle());
			}
		} else if (item.getType().equals("text_area")) {
			convertView = inflater.inflate(R.layout.text_area_layout, null);
			final EditText edit_content = (EditText) convertView
					.findViewById(R.id.edit_content);
			TextView follow_title = (TextView) convertView
					.findViewById(R.id.content_title);
			// The value is cast to String, so a text area entry must hold a String or null. Blank
			// values leave the field empty.
			Object obj = item.getValue();
			String value = (String) obj;
			if (value != null && !(value.trim().equals(""))) {
				edit_content.setText("" + value);
			}
			edit_content
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {

							} else {
								// The answer is saved, trimmed, only when focus leaves the field,
								// so text still being typed is not yet in the entry.
								item.setValue(edit_content.getText().toString()
										.trim());
							}
						}
					});
			follow_title.setText(item.getTitle());
		} else if (item.getType().equals("label")) {
			convertView = inflater.inflate(R.layout.input_text_layout, null);
			final EditText edit_content = (EditText) convertView
					.findViewById(R.id.edit_content);
			TextView follow_title = (TextView) convertView
					.findViewById(R.id.content_title);
			Object obj = item.getValue();
			// A suffix of integer or float switches the keyboard to numbers, with decimals allowed
			// only for float.
			if ("integer".equals(item.getSurfix())
					|| "float".equals(item.getSurfix())) {
				edit_content.setInputType(InputType.TYPE_CLASS_NUMBER
						| ("float".equals(item.getSurfix()) ? InputType.TYPE_NUMBER_FLAG_DECIMAL
								: 0));
			}
			if (obj != null) {
				String surfix = "";
				if (item.getSurfix() != null) {
					surfix = item.getSurfix();
				}
				// The shown text is the value followed by the suffix, and the focus listener
				// strips that suffix again before saving. For example, with suffix kg the shown
				// text 60kg is stored as 60.
				edit_content.setText(obj.toString() + surfix);
			}
			edit_content
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {

							} else {
								String text = edit_content.getText().toString()
										.trim();
								String surfix = item.getSurfix();
								if (surfix != null && surfix.length() > 0
										&& text.endsWith(surfix)) {
									text = text.substring(0, text.length()
											- surfix.length());
								}
								item.setValue(text);
							}
						}
					});
			follow_title.setText(item.getTitle());
		} else if (item.getType().equals("scroll")) {
			// Scroll, checkbox and date rows only get the plain input row; nothing fills it or
			// reads its text back.
			convertView = inflater.inflate(R.layout.input_text_layout, null);
			EditText edit_content = (EditText) convertView
					.findViewById(R.id.edit_content);
			TextView follow_title = (TextView) convertView
					.findViewById(R.id.content_title);
		} else if (item.getType().equals("checkbox")) {
			convertView = inflater.inflate(R.layout.input_text_layout, null);
			EditText edit_content = (EditText) convertView
					.findViewById(R.id.edit_content);
			TextView follow_title = (TextView) convertView
					.findViewById(R.id.content_title);
		} else if (item.getType().equals("date")) {
			convertView = inflater.inflate(R.layout.input_text_layout, null);
			EditText edit_content = (EditText) convertView
					.findViewById(R.id.edit_content);
			TextView follow_title = (TextView) convertView
					.findViewById(R.id.content_title);
		}
		if (item.getType().equals("radio")) {

		} else if (item.getType().equals("label")) {

		} else if (item.getType().equals("scroll")) {

		} else if (item.getType().equals("checkbox")) {

		} else if (item.getType().equals("text_area")) {

		} else if (item.getType().equals("date")) {

		}
		// A type that matches none of the branches returns the view that was passed in, unchanged.
		return convertView;
	}

}
