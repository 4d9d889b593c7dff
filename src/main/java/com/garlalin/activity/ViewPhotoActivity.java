/*
 * Shows one food record's photo with its name and calorie figure, and lets the user delete that
 * record on the server. init reads the intent extras into fields first, then binds the views, then
 * fills them from the parcelled FoodRecordDetail, so setView depends on both earlier steps.
 * Tapping the delete row opens a custom confirmation dialog. Confirming posts a JSON body built
 * from the record; a success reply returns RESULT_OK with a "delete" flag, marks a cache key so
 * the food edit home can refresh, and closes the screen.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.FoodRecordDetail;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.photoview.PhotoView;

public class ViewPhotoActivity extends BaseActivity
{
	private PhotoView photo;

	private TextView food_name, food_calorie;

	/**
	 * Record passed in under "info"; when it is absent, setView fills nothing and the delete row
	 * gets no listener.
	 */
	private FoodRecordDetail detail;

	/**
	 * Missing extras default to 0; groupPosition is read here, but only childPosition and
	 * diet_rec_id are passed on to the delete flow.
	 */
	private int groupPosition, childPosition, diet_rec_id;

	private RelativeLayout delete_ly;

	@Override
	protected void setCurrentContentView()
	{
		setContentView(R.layout.view_photo_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState)
	{
		// Must run before setView, which reads detail and the ids set here.
		initExtra();

		setTitleLeftBtn(R.string.back, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		initView();

		setView();

	}

	private void initExtra()
	{
		Intent intent = getIntent();
		detail = intent.getParcelableExtra("info");
		groupPosition = intent.getIntExtra("groupPosition", 0);
		childPosition = intent.getIntExtra("childPosition", 0);
		diet_rec_id = intent.getIntExtra("diet_rec_id", 0);
	}

	private void initView()
	{
		photo = (PhotoView) findViewById(R.id.photo);
		food_name = (TextView) findViewById(R.id.food_name);
		food_calorie = (TextView) findViewById(R.id.food_calorie);
		delete_ly = (RelativeLayout) findViewById(R.id.delete_ly);
		divider1 = findViewById(R.id.divider1);
		divider2 = findViewById(R.id.divider2);
	}

	/**
	 * Assigned in initView; each is hidden together with the name or calorie text it separates.
	 */
	private View divider1, divider2; // 两根分割线

	private void setView()
	{
		if (detail != null)
		{
			// The name row is hidden both when the name is empty and when it equals the
			// photo_record string, so a photo-only record shows the generic title instead of a
			// name.
			if (StringUtils.isEmpty(detail.getIngredients_name()))
			{
				setTitleText(R.string.photo_record);
				food_name.setVisibility(View.GONE);
				divider1.setVisibility(View.GONE);
				setTitleText(R.string.photo_record);
			} else
			{

				if (detail.getIngredients_name().equals(getResources().getString(R.string.photo_record)))
				{
					setTitleText(R.string.photo_record);
					food_name.setVisibility(View.GONE);
					divider1.setVisibility(View.GONE);
					setTitleText(R.string.photo_record);
				} else
				{
					setTitleText(detail.getIngredients_name());
					food_name.setText(detail.getIngredients_name());
				}

			}

			// A calorie value of 0 or less hides the calorie text and its divider; for example,
			// 250 is shown as "250千卡".
			if (detail.getIngredients_calory() > 0)
			{
				food_calorie.setText(detail.getIngredients_calory() + "千卡");
			} else
			{
				food_calorie.setVisibility(View.GONE);
				divider2.setVisibility(View.GONE);
			}

			// The placeholder stays until Glide has loaded the image URL into the zoomable
			// PhotoView.
			Glide.with(getCurrentActivity()).load(detail.getIngredients_img()).placeholder(R.drawable.default_image)
					.into(photo);

			delete_ly.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					deleteConfirmDialog(detail, childPosition, diet_rec_id);
				}
			});
		}

	}

	private void deleteConfirmDialog(final FoodRecordDetail item, final int position, final int diet_rec_id)
	{

		// The dialog is shown before its window content is replaced, so the custom layout and its
		// buttons are looked up through the shown window.
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("删除确认");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("确定要删除吗?");
		Button ok = (Button) window.findViewById(R.id.ok);
		ok.setText(R.string.delete);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		cancle.setText(R.string.cancel);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The request is sent and the dialog dismissed at once; the outcome arrives later
				// in the HttpTask callbacks.
				deleteItem(item, position, diet_rec_id);
				dlg.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
		// Clearing these flags lets the dialog window take focus and input from the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void deleteItem(final FoodRecordDetail item, final int position, final int diet_rec_id)
	{
		// Builds the request body; if a put throws, the trace is printed and the partly filled
		// object is still sent.
		JSONObjectProxy object = new JSONObjectProxy();
		try
		{
			object.put("id", item.getId());
			object.put("user_id", getUser_id());
			object.put("diet_rec_id", diet_rec_id);
			object.put("diet_type", item.getDiet_type());
			object.put("ingredients_type", item.getIngredients_type());
			object.put("ingredients_id", item.getIngredients_id());
			object.put("ingredients_weight", item.getIngredients_weight());

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		HttpTask httpTask = new HttpTask(getCurrentActivity())
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onEnd(HttpResult httpResult)
			{
				// A missing result or JSON body ends silently and leaves the screen open.
				if (httpResult == null || httpResult.getJsonObject() == null)
				{
					return;
				}
				JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
				int success = jSONObjectProxy.getIntOrNull("success");
				String message = jSONObjectProxy.getStringOrNull("message");
				// A success value of 0 is the success case; any other value shows the server's
				// message text instead.
				if (success == 0)
				{
					Intent intent = new Intent();
					intent.putExtra("delete", true);
					setResult(RESULT_OK, intent);
					Toast.makeText(getCurrentActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
					// Another screen reads this flag and reloads its food list after the deletion.
					DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshEditFoodHome, "YES");
					finish();
				} else
				{
					Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(HttpError httpError)
			{
				// Only error code 101 shows a toast; other errors are ignored.
				if (httpError != null && httpError.getErrorCode() == 101)
				{
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onProgress(int percent, int progress)
			{
			}
		};
		httpTask.setShow_progressbar(true);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("dietrecord/deleteDietRecord");
		httpSetting.setUrl("https://dev.health-app.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpSetting.setJsonParams(object.toString());
		httpTask.executes(httpSetting);
	}

}
