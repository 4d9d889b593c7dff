/*
 * Turns a list of ContentInfo form fields into editable rows and keeps each field's value on the
 * ContentInfo itself. getView binds each row in one of two modes. Free-text fields get an EditText
 * whose watcher writes back into the bound item. All other fields show their value as text and
 * open a picker when tapped. Picker results come back through the host Activity and go into
 * updateValue or updateChoices, which find the field, convert option titles to option values and
 * refresh. getData then exposes the filled-in items.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.tool.MultiChoiceActivity;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.activity.tool.SelectFloatActivity;
import com.garlalin.activity.tool.SelectIntegerActivity;
import com.garlalin.activity.tool.SelectStringActivity;
import com.garlalin.bean.AnswerInfo;
import com.garlalin.bean.ContentInfo;
import com.garlalin.bean.MultiChoiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器下发的表单（ContentInfo 列表）。每行显示标题和当前值：
 * 文字类 label 和 text_area 直接在行内输入；其余类型点击后打开选择界面，
 * 结果由界面的 onActivityResult 按请求码交回 updateValue / updateChoices：
 * 101 整数（SelectIntegerActivity），102 选项（SelectStringActivity），
 * 103 小数（SelectFloatActivity），104 日期（SelectDateActivity），125 多选（MultiChoiceActivity）。
 */
public class ContentAdapter extends BaseAdapter {

	/**
	 * openPicker passes these codes to startActivityForResult, and the host's onActivityResult
	 * must compare against the same constants to route each result.
	 */
	public static final int REQUEST_INTEGER = 101;
	public static final int REQUEST_STRING = 102;
	public static final int REQUEST_FLOAT = 103;
	public static final int REQUEST_DATE = 104;
	public static final int REQUEST_CHOICES = 125;

	private Activity context;
	private LayoutInflater inflater;
	private List<ContentInfo> data;

	public ContentAdapter(Activity c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		data = new ArrayList<ContentInfo>();
	}

	/**
	 * 追加条目，null 忽略
	 */
	public void addData(List<ContentInfo> infos) {
		if (infos != null && infos.size() > 0) {
			data.addAll(infos);
		}
		notifyDataSetChanged();
	}

	/**
	 * 返回适配器自己的列表，条目的 value 即用户填写的值
	 */
	public List<ContentInfo> getData() {
		return data;
	}

	/**
	 * Linear search by name that returns the first match. A null name or no match yields null, and
	 * then the update methods do nothing.
	 */
	private ContentInfo findByName(String name) {
		if (name == null) {
			return null;
		}
		for (ContentInfo info : data) {
			if (name.equals(info.getName())) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 整数选择结果（101）
	 */
	public void updateValue(String name, int value) {
		ContentInfo info = findByName(name);
		if (info != null) {
			info.setValue(Integer.valueOf(value));
			notifyDataSetChanged();
		}
	}

	/**
	 * 小数选择结果（103）
	 */
	public void updateValue(String name, double value) {
		ContentInfo info = findByName(name);
		if (info != null) {
			info.setValue(Double.valueOf(value));
			notifyDataSetChanged();
		}
	}

	/**
	 * 文字或日期结果（102、104）。有选项的条目收到的是选项标题，存为该选项的 value。
	 */
	public void updateValue(String name, String value) {
		ContentInfo info = findByName(name);
		if (info != null) {
			// Going through optionValue means a field with options stores the option's value,
			// while the row later shows its title. With an option titled Yes whose value is y,
			// "Yes" is stored as "y", and displayValue turns it back into "Yes". Fields without
			// options, such as dates, store the string unchanged.
			info.setValue(optionValue(info, value));
			notifyDataSetChanged();
		}
	}

	/**
	 * 选项结果（102）：按选项标题找到选项，存其 value；没有对应选项时原样保存。
	 */
	public void updateTitleValue(String name, String title) {
		updateValue(name, title);
	}

	/**
	 * 多选结果（125），按条目标题匹配；保存选中选项的 value 列表。
	 */
	public void updateChoices(String title, List<MultiChoiceInfo> choices) {
		if (title == null) {
			return;
		}
		for (ContentInfo info : data) {
			// Matched by title rather than name because openPicker sends the multi-choice picker
			// only the title. The first field with that title receives the result.
			if (title.equals(info.getTitle())) {
				List<String> values = new ArrayList<String>();
				if (choices != null) {
					for (MultiChoiceInfo choice : choices) {
						// Each selected choice contributes its choice_summary, which openPicker
						// filled with the option's value, so the stored list holds values, not
						// titles. Choosing the options with values a and c stores [a, c].
						if (choice.isChoice_status()) {
							values.add(choice.getChoice_summary());
						}
					}
				}
				info.setValue(values);
				notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * Maps an option title to its value, and the first match wins. Unknown titles, and fields
	 * without options, return the title itself.
	 */
	private String optionValue(ContentInfo info, String title) {
		List<AnswerInfo> options = info.getOptions();
		if (options != null && title != null) {
			for (AnswerInfo option : options) {
				if (title.equals(option.getTitle())) {
					return option.getValue();
				}
			}
		}
		return title;
	}

	private String optionTitle(ContentInfo info, String value) {
		List<AnswerInfo> options = info.getOptions();
		if (options != null && value != null) {
			for (AnswerInfo option : options) {
				if (value.equals(option.getValue())) {
					return option.getTitle();
				}
			}
		}
		return value;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ContentInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 行内输入：label（validate 为 string 或其它非数字）和 text_area
	 */
	private boolean isInput(ContentInfo item) {
		if ("text_area".equals(item.getType())) {
			return true;
		}
		// A label whose validate is integer or float goes to a numeric picker instead of being
		// typed. Any other validate, including null, is typed in the row.
		return "label".equals(item.getType()) && !"integer".equals(item.getValidate())
				&& !"float".equals(item.getValidate());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContentInfo item = data.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.content_item, null);
			holder = new ViewHolder();
			holder.content_title = (TextView) convertView.findViewById(R.id.content_title);
			holder.content_edit = (EditText) convertView.findViewById(R.id.content_edit);
			holder.content_value = (TextView) convertView.findViewById(R.id.content_value);
			holder.content_surfix = (TextView) convertView.findViewById(R.id.content_surfix);
			// 输入写回当前绑定的条目；绑定时 holder.item 为 null，不会误写
			holder.content_edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (holder.item != null) {
						holder.item.setValue(s.toString().trim());
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item = null;
		holder.content_title.setText(item.getTitle());
		String surfix = item.getSurfix() == null ? "" : item.getSurfix();
		holder.content_surfix.setText(surfix);
		holder.content_surfix.setVisibility(surfix.equals("") ? View.GONE : View.VISIBLE);

		if (isInput(item)) {
			holder.content_edit.setVisibility(View.VISIBLE);
			holder.content_value.setVisibility(View.GONE);
			if ("text_area".equals(item.getType())) {
				// The multi-line flag together with setSingleLine(false) lets text_area rows wrap
				// and accept newlines. Label rows are set back to single-line because the recycled
				// EditText may come from a text_area row.
				holder.content_edit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				holder.content_edit.setSingleLine(false);
			} else {
				holder.content_edit.setInputType(InputType.TYPE_CLASS_TEXT);
				holder.content_edit.setSingleLine(true);
			}
			holder.content_edit.setHint("请输入" + (item.getTitle() == null ? "" : item.getTitle()));
			Object value = item.getValue();
			holder.content_edit.setText(value == null ? "" : value.toString());
			// Assigned only after setText, so a stored number such as Integer 5 is not replaced by
			// the watcher with the string "5". From here on, the user's edits are saved as trimmed
			// strings.
			holder.item = item;
			// A recycled row may still carry the picker listener from an earlier non-input field.
			// Removing it and making the row unclickable stops a tap on the row from opening a
			// picker.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			holder.content_edit.setVisibility(View.GONE);
			holder.content_value.setVisibility(View.VISIBLE);
			holder.content_value.setText(displayValue(item));
			// setOnClickListener also makes the row clickable again, undoing setClickable(false)
			// from an earlier input binding.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPicker(item);
				}
			});
		}
		return convertView;
	}

	/**
	 * 当前值的显示文字：选项显示标题，多选用顿号连接，数字原样
	 */
	@SuppressWarnings("unchecked")
	private String displayValue(ContentInfo item) {
		Object value = item.getValue();
		if (value == null) {
			return "";
		}
		// Lists come from multi-choice fields, and each element is shown by its option title. For
		// example, [a, c] with titles A and C is shown as "A、C".
		if (value instanceof List) {
			StringBuilder sb = new StringBuilder();
			for (Object o : (List<Object>) value) {
				if (sb.length() > 0) {
					sb.append("、");
				}
				sb.append(optionTitle(item, String.valueOf(o)));
			}
			return sb.toString();
		}
		if (value instanceof String) {
			return optionTitle(item, (String) value);
		}
		// Numbers are shown through String.valueOf, so Double 36.5 appears as "36.5" and Integer 5
		// as "5".
		return String.valueOf(value);
	}

	/**
	 * Numbers are truncated toward zero, and strings are parsed as double first, so "3.7" gives 3
	 * and "-3.7" gives -3. Null or unparseable input returns def.
	 */
	private static int intOf(Object o, int def) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		if (o instanceof String) {
			try {
				return (int) Double.parseDouble((String) o);
			} catch (NumberFormatException e) {
			}
		}
		return def;
	}

	private static double doubleOf(Object o, double def) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		if (o instanceof String) {
			try {
				return Double.parseDouble((String) o);
			} catch (NumberFormatException e) {
			}
		}
		return def;
	}

	/**
	 * 按条目类型打开选择界面，结果回到 context 的 onActivityResult
	 */
	@SuppressWarnings("unchecked")
	private void openPicker(ContentInfo item) {
		String type = item.getType();
		String validate = item.getValidate();
		// Missing bounds default to 0 and 999. A numeric picker starts at min when the field has
		// no parseable value or init.
		int min = item.getMin() == null ? 0 : item.getMin();
		int max = item.getMax() == null ? 999 : item.getMax();
		Intent intent;
		// The branch order sets priority. checkbox and date come first. Next, any field with
		// options goes to the single-choice picker, even a numeric one. Only label or number
		// fields without options reach the numeric pickers, and any other type opens nothing.
		if ("checkbox".equals(type)) {
			ArrayList<MultiChoiceInfo> choices = new ArrayList<MultiChoiceInfo>();
			List<String> values = item.getValue() instanceof List ? (List<String>) item.getValue()
					: new ArrayList<String>();
			if (item.getOptions() != null) {
				for (AnswerInfo option : item.getOptions()) {
					MultiChoiceInfo choice = new MultiChoiceInfo();
					choice.setChoice_name(option.getTitle());
					choice.setChoice_summary(option.getValue());
					// Pre-ticks each option whose value is already in the stored list, so
					// reopening the picker shows the earlier selection.
					choice.setChoice_status(values.contains(option.getValue()));
					choices.add(choice);
				}
			}
			intent = new Intent(context, MultiChoiceActivity.class);
			intent.putExtra("title", item.getTitle());
			intent.putParcelableArrayListExtra("choices", choices);
			context.startActivityForResult(intent, REQUEST_CHOICES);
		} else if ("date".equals(type)) {
			// An empty-string value counts as unset, so the field's init is offered instead. When
			// both are missing, the value extra is null.
			Object value = item.getValue() != null && !"".equals(item.getValue()) ? item.getValue()
					: item.getInit();
			intent = new Intent(context, SelectDateActivity.class);
			intent.putExtra("name", item.getName());
			intent.putExtra("value", value == null ? null : value.toString());
			intent.putExtra("display_time", false);
			context.startActivityForResult(intent, REQUEST_DATE);
		} else if (item.getOptions() != null && item.getOptions().size() > 0) {
			String[] display = new String[item.getOptions().size()];
			for (int i = 0; i < display.length; i++) {
				display[i] = item.getOptions().get(i).getTitle();
			}
			intent = new Intent(context, SelectStringActivity.class);
			intent.putExtra("name", item.getName());
			intent.putExtra("display", display);
			// The picker gets the current title, not the raw value, because it shows titles, and
			// updateValue turns the returned title back into a value.
			intent.putExtra("value", displayValue(item));
			context.startActivityForResult(intent, REQUEST_STRING);
		} else if (("label".equals(type) || "number".equals(type)) && "float".equals(validate)) {
			// Unlike the date branch, an empty-string value is not replaced by init here. doubleOf
			// cannot parse it, so the picker is sent min.
			Object value = item.getValue() != null ? item.getValue() : item.getInit();
			intent = new Intent(context, SelectFloatActivity.class);
			intent.putExtra("name", item.getName());
			intent.putExtra("unit", item.getSurfix());
			intent.putExtra("min", min);
			intent.putExtra("max", max);
			intent.putExtra("value", doubleOf(value, min));
			context.startActivityForResult(intent, REQUEST_FLOAT);
		} else if ("label".equals(type) || "number".equals(type)) {
			Object value = item.getValue() != null ? item.getValue() : item.getInit();
			intent = new Intent(context, SelectIntegerActivity.class);
			intent.putExtra("name", item.getName());
			intent.putExtra("unit", item.getSurfix());
			intent.putExtra("min", min);
			intent.putExtra("max", max);
			intent.putExtra("value", intOf(value, min));
			context.startActivityForResult(intent, REQUEST_INTEGER);
		}
	}

	class ViewHolder {
		TextView content_title;
		EditText content_edit;
		TextView content_value;
		TextView content_surfix;
		/**
		 * The field this row's EditText currently writes to; it stays null during binding and for
		 * picker rows.
		 */
		ContentInfo item;
	}
}
