/*
 * Shows a form for adding or editing a medication plan and sends it to the server. init reads the
 * intent's "type", "form" and payload, then fetches the form's fields and shows them in a list
 * backed by a ContentAdapter. Values edited on child screens come back through onActivityResult
 * and are written into the adapter by field name; the title's right button checks required fields
 * and submits them. When the server reports that the drug already has a plan, its id is stored in
 * medicationSolutionInfo and the user is offered this screen again in edit mode. type, drug_name
 * and form_type are set once in initData, and the requests built by loadForm, saveData and
 * deleteData read them.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ContentAdapter;
import com.garlalin.bean.ContentInfo;
import com.garlalin.bean.DrugInfo;
import com.garlalin.bean.MedicationSolutionInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.MyListView;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Behaviour branches on type, "add" or "edit"; any other value gets no title, no back action and
 * no request path.
 */
public class MedicationSolutionEditActivity extends BaseActivity {
	//新增方案默认时间（14天）
	private static final int DEFAULT_ADD_DAYS = 14;
	protected static final int DEFAULT_ADD_YEAR = 10;
	public static final int edit_requestCode = 12;
	private String type;//add 新增方案 edit 编辑方案
	/**
	 * In edit mode this holds the plan passed in the intent; in add mode it is an empty object
	 * whose id is filled only when the server reports a duplicate, so that showDialog can hand it
	 * on.
	 */
	private MedicationSolutionInfo medicationSolutionInfo;
	private ContentAdapter adapter;
	private MyListView content_list;
	/**
	 * Only "automatic" is checked: it takes the drug details from a DrugInfo extra instead of
	 * separate string extras.
	 */
	private String form;
	private Button delete;
	private String drug_name;//药品名称
	private DrugInfo drugInfo;
	/**
	 * Sent as "form" in both the add form request and the save body; in edit mode initData never
	 * assigns it.
	 */
	private String form_type;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.medication_solution_edit_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Must run first, because the title, the back action and initView all read type.
		initData();
		if ("add".equals(type)) {
			setTitleText(R.string.add_drug_solution);
		} else if ("edit".equals(type)) {
			setTitleText(R.string.edit_drug_solution);
		}

		// In add mode, back opens MedicationCategoryActivity with CLEAR_TOP, so if that activity
		// is already in the task, those above it, this one included, are closed; in edit mode it
		// only finishes.
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				//新增方案，点击返回则到用药中心
				if ("add".equals(type)) {
					Intent intent = new Intent(getCurrentActivity(),
							MedicationCategoryActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if ("edit".equals(type)) {
					//编辑方案，跳回至来时的页面
					finish();
				}

			}
		});

		setTitleBtnRight(R.string.ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		// Runs last because loadForm, called inside it, needs drug_name, form_type and the plan id
		// set by initData.
		initView();
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		//type edit 修改方案  add 新增方案
		type = getIntent().getStringExtra("type");
		form = getIntent().getStringExtra("form");
		medicationSolutionInfo = new MedicationSolutionInfo();
		//编辑方案数据，带参数方案
		if ("edit".equals(type)) {
			// Replaces the empty plan created above; drug_name is taken from it.
			medicationSolutionInfo = (MedicationSolutionInfo) getIntent()
					.getParcelableExtra("data");
			drug_name = medicationSolutionInfo.getName();
		} else {
			/*如果form是automatic，药品信息从传入的DrugInfo中获取，
			 * 否则从传入的药品名称和表单类型中获取
			 * */
			if ("automatic".equals(form)) {
				drugInfo = (DrugInfo) getIntent().getParcelableExtra("data");
				drug_name = drugInfo.getName();
				form_type = drugInfo.getForm();
			} else {
				drug_name = getIntent().getStringExtra("drug_name");
				form_type = getIntent().getStringExtra("form_type");
				// A caller that passes no form type gets "prescription_base_form".
				if(form_type==null){
					form_type = "prescription_base_form";
				}
			}

			// 新增方案开始时间默认是当天
			Calendar cal = Calendar.getInstance();
			// 新增方案结束时间默认是14天后
			cal.add(Calendar.DAY_OF_MONTH, DEFAULT_ADD_DAYS);

		}
	}


	/**
	 * 初始化view
	 */
	private void initView() {
		content_list = (MyListView) findViewById(R.id.content_list);
		delete = (Button) findViewById(R.id.delete);
		// Delete appears only in edit mode, since the request needs an existing plan id.
		if ("edit".equals(type) && medicationSolutionInfo != null) {
			delete.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(View.GONE);
		}
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
		// The adapter starts empty; loadForm fills it asynchronously when the server replies.
		adapter = new ContentAdapter(getCurrentActivity());
		content_list.setAdapter(adapter);
		loadForm();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored. Each request code carries the field's "name"
		// and a "value" of its own type: int, double, or string for both string and date; a
		// missing int or double reads as 0.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ContentAdapter.REQUEST_INTEGER) {
				String name = data.getStringExtra("name");
				int value = data.getIntExtra("value", 0);
				adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_FLOAT) {
				String name = data.getStringExtra("name");
				double value = data.getDoubleExtra("value", 0);
				adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_STRING) {
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_DATE) {
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				adapter.updateValue(name, value);
			}
		}
	}

	/**
	 * 获取用药方案数据
	 */
	private void loadForm() {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// A reply with no result or no JSON body is dropped with no message.
				if (httpResult == null || httpResult.getJsonObject() == null)
					return;
				JSONObjectProxy json = httpResult.getJsonObject();
				int success = json.getIntOrNull("success");
				// A "success" of 0 is the only case treated as success.
				if (success == 0) {
					JSONObjectProxy dataObj = json
							.getJSONObjectOrNull("data");
					if (dataObj != null) {
						Integer id = dataObj.getIntOrNull("id");
						Boolean exists = dataObj.getBooleanOrNull("exists");
						// When "exists" is true, the drug already has a plan: the returned id is
						// kept and the duplicate prompt replaces the form. Otherwise the "items"
						// array becomes the list rows.
						if(exists!=null &&exists){
							//如果已经存在同名药品则提示到编辑页面
							medicationSolutionInfo.setId(id);
							showDialog();
						}else{
							List<ContentInfo> list = ContentInfo.tolist(dataObj
									.getJSONArrayOrNull("items"));
							adapter.addData(list);
						}
					}

				}
			}

			@Override
			public void onProgress(int current, int count) {

			}

			@Override
			public void onError(HttpError error) {
				// Only error code 101 shows a toast; other errors pass silently.
				if (error != null && error.getErrorCode() == 101)
					Toast.makeText(getCurrentActivity(),
							"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		};

		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setUrl("https://api.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);

		// Add posts the drug name and form type to "/prescriptions/new" to get a blank form. Edit
		// requests "/prescriptions/<id>" with no body.
		if ("add".equals(type)) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("form", form_type);
				jsonObj.put("name", drug_name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			httpSetting.setFunctionId("/prescriptions/new");
			httpSetting.setHttp_type(2);
			httpSetting.setJsonParams(jsonObj.toString());

		} else if ("edit".equals(type)) {
			httpSetting.setFunctionId("/prescriptions/"
							+ medicationSolutionInfo.getId());
			httpSetting.setHttp_type(1);
		}
		httpTask.executes(httpSetting);

	}

	/**
	 * 保存方案数据
	 */
	private void saveData() {
		List<ContentInfo> list = adapter.getData();

		// Only fields flagged presence are checked. The first failure shows "<title>不能为空" and ends
		// the save, so no request is sent; a "number" field holding 0, for example, stops here.
		if (list != null && list.size() > 0) {
			// 整体的必填项的检查
			for (ContentInfo contentInfo : list) {
				if (contentInfo.isPresence() == true) {

					if (contentInfo.getValue() == null) {
						Toast.makeText(getCurrentActivity(), contentInfo.getTitle() + "不能为空", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// A "label" whose validate is not "string" passes as long as its value is
						// non-null.
						if (contentInfo.getType().equals("label")) {

							if (contentInfo.getValidate().equals("string")) {
								if (((String) contentInfo.getValue()).trim().equals("")) {
									Toast.makeText(getCurrentActivity(), contentInfo.getTitle() + "不能为空", Toast.LENGTH_SHORT).show();
									return;
								}
							}
						} else if (contentInfo.getType().equals("number")) {
							if (((Integer) contentInfo.getValue()) == 0) {
								Toast.makeText(getCurrentActivity(), contentInfo.getTitle() + "不能为空", Toast.LENGTH_SHORT).show();
								return;
							}
						} else {
							if (((String) contentInfo.getValue()).trim().equals("")) {
								Toast.makeText(getCurrentActivity(), contentInfo.getTitle() + "不能为空", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}

				}
			}
		}

		// Body shape: {"prescription": {fieldName: value, ..., "form": form_type, "name":
		// drug_name}}. A field with columns becomes an array of single-key objects; columns a=1
		// and b=2 give [{"a":1},{"b":2}].
		JSONObject mainjsonobject = new JSONObject();

		JSONObject subjsonobject = new JSONObject();
		try {

			for (ContentInfo contentInfo : list) {

				List<ContentInfo> columns = contentInfo.getColumns();
				if (columns != null && columns.size() > 0) {
					JSONArray jsonarray = new JSONArray();
					for (ContentInfo info : columns) {
						JSONObject thirdjsonobject = new JSONObject();
						thirdjsonobject.put(info.getName(), info.getValue());

						jsonarray.put(thirdjsonobject);

					}
					subjsonobject.put(contentInfo.getName(), jsonarray);
				} else {
					subjsonobject.put(contentInfo.getName(), contentInfo.getValue());
				}

			}

			// Written after the field loop, so these overwrite any field that is itself named
			// "form" or "name".
			subjsonobject.put("form", form_type);
			subjsonobject.put("name", drug_name);
			mainjsonobject.put("prescription", subjsonobject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult == null || httpResult.getJsonObject() == null)
					return;
				JSONObjectProxy json = httpResult.getJsonObject();
				int success = json.getIntOrNull("success");
				String message = json.getStringOrNull("message");
				// A "success" of 0 with "exists" true again means a duplicate. Otherwise the app
				// opens MedicationSolutionActivity with "back_to_health_center" and CLEAR_TOP; a
				// non-zero "success" shows the server's message.
				if (success == 0) {
					JSONObjectProxy dataObj = json.getJSONObjectOrNull("data");
					if (dataObj != null) {
						Integer id = dataObj.getIntOrNull("id");
						Boolean exists = dataObj.getBooleanOrNull("exists");
						if (exists!=null && exists) {
							medicationSolutionInfo.setId(id);
							showDialog();
						} else {
							Intent intent = new Intent(getCurrentActivity(), MedicationSolutionActivity.class);
							intent.putExtra("back_to_health_center", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}

				} else {
					Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int current, int count) {

			}

			@Override
			public void onError(HttpError error) {
				if (error != null && error.getErrorCode() == 101)
					Toast.makeText(getCurrentActivity(),
							"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setUrl("https://api.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setJsonParams(mainjsonobject.toString());
		// Both paths send the same body. Add targets "/prescriptions" and edit targets
		// "/prescriptions/<id>", each with its own http type value.
		if ("add".equals(type)) {
			httpSetting.setFunctionId("/prescriptions");
			httpSetting.setHttp_type(2);

		} else if ("edit".equals(type)) {
			httpSetting.setFunctionId("/prescriptions/"
							+ medicationSolutionInfo.getId());
			httpSetting.setHttp_type(3);

		}
		httpTask.executes(httpSetting);
	}

	private void showDeleteDialog() {
		// The dialog is shown first and its window content replaced afterwards, so dialog_layout
		// appears in place of the builder's default content. Confirm deletes, then dismisses.
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
				.create();
		dlg.show();
		Window window = dlg.getWindow();

		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("删除确认");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("是否删除当前用药方案？");
		Button ok = (Button) window.findViewById(R.id.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteData();
				dlg.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// Clearing these flags lets the dialog window take focus and keyboard input; the soft
		// keyboard is asked to show.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**重复的药品名称显示窗*/
	private void showDialog() {
		// Prompt shown when the server says the drug already has a plan.
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
				.create();
		dlg.show();
		Window window = dlg.getWindow();

		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("新增药品");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("当前用药中已存在该药品\n点击\"确认\"进行修改");
		Button ok = (Button) window.findViewById(R.id.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relaunches this activity in edit mode, passing medicationSolutionInfo, whose id
				// was just set from the server reply. With CLEAR_TOP, an instance of this screen
				// already in the task is closed along with those above it before the new one
				// opens.
				dlg.dismiss();
				Intent intent = new Intent(getCurrentActivity(),
						MedicationSolutionEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("data", medicationSolutionInfo);
				bundle.putString("type", "edit");
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes this screen as well as the dialog, so no half-filled add form is
				// left behind.
				finish();
				dlg.dismiss();
			}
		});
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void deleteData() {
		// Deletes the plan at "/prescriptions/<id>" with no body. A "success" of 0 returns to
		// MedicationSolutionActivity the same way a save does; any other value shows the server's
		// message.
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult == null || httpResult.getJsonObject() == null)
					return;
				JSONObjectProxy json = httpResult.getJsonObject();
				int success = json.getIntOrNull("success");
				String message = json.getStringOrNull("message");
				if (success == 0) {
					Intent intent = new Intent(getCurrentActivity(), MedicationSolutionActivity.class);
					intent.putExtra("back_to_health_center", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int current, int count) {

			}

			@Override
			public void onError(HttpError error) {
				if (error != null && error.getErrorCode() == 101)
					Toast.makeText(getCurrentActivity(),
							"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		};

		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setUrl("https://api.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setFunctionId("/prescriptions/"
						+ medicationSolutionInfo.getId());
		httpSetting.setHttp_type(4);
		httpTask.executes(httpSetting);
	}

}
