/*
 * Shows one weight record, either a stored record opened for detail or the latest measurement,
 * with its change from the previous record and, for scale readings, a body-composition analysis.
 * On each resume the record comes from the "WEIGHT_INFO" intent extra; if that record no longer
 * exists in WeightInfoDB, the newest record for the patient replaces it, and initView rebuilds
 * every view from the result. The DETAIL_PAGE extra picks between a detail screen with a delete
 * button and a measuring screen with a history button and a measure link. Measuring starts
 * WeightMeasureActivity with request code 11, and a successful result closes this screen.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.WeightInfo;
import com.garlalin.database.UserDBHelper;
import com.garlalin.database.WeightInfoDB;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.WeightParseUtil;

import java.math.BigDecimal;

public class WeightInfoActivity extends BaseActivity {
	private TextView weight, weight_diff, measure_weight;
	private Button start_measure_btn;
	private TextView bmi, level_bmi, tip_bmi;
	///////基础代谢////////
	private TextView base_metabolism, level_base_metabolism,tip_base_metabolism;
	///////水///////
	private TextView water, level_water,tip_water;
	///////骨骼//////
	private TextView  bone, level_bone,tip_bone ;
	///////脂肪////////
	private TextView  fat, level_fat,tip_fat;
	////////肌肉///////
	private TextView  muscle, level_muscle,tip_muscle;
	////////内脏脂肪////////
	private TextView  visceral_fat, level_visceral_fat,tip_visceral_fat;
	
	private ImageView weight_circle,cursor;
	private WeightInfo weightInfo;
	/**
	 * Read from the "DETAIL_PAGE" intent extra in init; WeightInputActivity sets it to true when
	 * it opens this screen after saving.
	 */
	private boolean DETAIL_PAGE=false;
	private LinearLayout analyze_layout, no_analyze_layout,data_detail_layout;
	private RelativeLayout no_weight_layout;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.weight_info_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The default of false makes a plain launch show the measuring screen.
		DETAIL_PAGE=getIntent().getBooleanExtra("DETAIL_PAGE", false);
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(DETAIL_PAGE){
			setTitleText("详情");
			setTitleBtnRight(R.string.delete, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDeleteDialog();
				}
			});
		}else{
			setTitleText("体质测量");
			setTitleBtnRight(R.string.history_record, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getCurrentActivity(), WeightRecordActivity.class);
					startActivity(intent);
				}
			});
		}
	}
	/**
	 * Binds the views and fills them from weightInfo. It runs on every resume, so listeners and
	 * texts are set again each time and then match the current record.
	 */
	private void initView() {
		UserDBHelper.getUser(getPatient_id(), getCurrentActivity());
		no_weight_layout = (RelativeLayout) findViewById(R.id.no_weight_layout);
		start_measure_btn=(Button) findViewById(R.id.start_measure_btn);
		start_measure_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Measuring needs Android 4.3 (JELLY_BEAN_MR2) or later; older systems only see a
				// toast. The same check guards measure_weight below.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
					Toast.makeText(getCurrentActivity(), "体脂秤测量需要Android4.3.1及以上版本支持，请升级您的系统", Toast.LENGTH_SHORT).show();
				}else{	
					Intent intent=new Intent(getCurrentActivity(), WeightMeasureActivity.class);
					// Request code 11 is the one onActivityResult acts on.
					startActivityForResult(intent, 11);
				}
			}
		});
		analyze_layout = (LinearLayout) findViewById(R.id.analyze_layout);
		no_analyze_layout = (LinearLayout) findViewById(R.id.no_analyze_layout);
		data_detail_layout=(LinearLayout) findViewById(R.id.data_detail_layout);
		weight_circle=(ImageView) findViewById(R.id.weight_circle);
		cursor = (ImageView) findViewById(R.id.cursor);
		weight = (TextView) findViewById(R.id.weight);
		weight_diff = (TextView) findViewById(R.id.weight_diff);
		measure_weight=(TextView) findViewById(R.id.measure_weight);
		measure_weight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
					Toast.makeText(getCurrentActivity(), "体脂秤测量需要Android4.3.1及以上版本支持，请升级您的系统", Toast.LENGTH_SHORT).show();
				}else{	
					Intent intent=new Intent(getCurrentActivity(), WeightMeasureActivity.class);
					startActivityForResult(intent, 11);
				}
			}
		});
		// A stored record opened for detail gets no measure link.
		if(DETAIL_PAGE){
			measure_weight.setVisibility(View.GONE);
		}else{
			measure_weight.setVisibility(View.VISIBLE);
		}
		bmi = (TextView) findViewById(R.id.bmi);
		level_bmi = (TextView) findViewById(R.id.level_bmi);
		tip_bmi = (TextView) findViewById(R.id.tip_bmi);
		
		base_metabolism = (TextView) findViewById(R.id.base_metabolism);
		level_base_metabolism = (TextView) findViewById(R.id.level_base_metabolism);
		tip_base_metabolism = (TextView) findViewById(R.id.tip_base_metabolism);
		
		water = (TextView) findViewById(R.id.water);
		level_water = (TextView) findViewById(R.id.level_water);
		tip_water = (TextView) findViewById(R.id.tip_water);

		bone = (TextView) findViewById(R.id.bone);
		level_bone = (TextView) findViewById(R.id.level_bone);
		tip_bone = (TextView) findViewById(R.id.tip_bone);
		
		fat = (TextView) findViewById(R.id.fat);
		level_fat = (TextView) findViewById(R.id.level_fat);
		tip_fat = (TextView) findViewById(R.id.tip_fat);
		
		muscle = (TextView) findViewById(R.id.muscle);
		level_muscle = (TextView) findViewById(R.id.level_muscle);
		tip_muscle = (TextView) findViewById(R.id.tip_muscle);
		
		visceral_fat = (TextView) findViewById(R.id.visceral_fat);
		level_visceral_fat = (TextView) findViewById(R.id.level_visceral_fat);
		tip_visceral_fat = (TextView) findViewById(R.id.tip_visceral_fat);
		
		// With no record at all, for example when the shown one was deleted and none remain, the
		// else branch shows the empty layout instead.
		if (weightInfo != null) {
			analyze_layout.setVisibility(View.VISIBLE);
			no_analyze_layout.setVisibility(View.GONE);
			WeightInfo previousWeightInfo = WeightInfoDB.queryPrevious(getCurrentActivity(), weightInfo, getPatient_id());
			no_weight_layout.setVisibility(View.GONE);
			data_detail_layout.setVisibility(View.VISIBLE);
			weight.setText(weightInfo.getWeight()+"");
			if(previousWeightInfo!=null){
				float diff=weightInfo.getWeight()-previousWeightInfo.getWeight();
				// Rounds half-up to one decimal, because the float difference is rarely exact:
				// 62.3 minus 61.0 gives a value near 1.3, which is shown as "1.3".
				diff=new BigDecimal(diff).setScale(1, 4).floatValue();
				if(diff>0){
					weight_diff.setText("比上次重了"+Math.abs(diff)+"kg");
				}else if(diff<0){
					weight_diff.setText("比上次轻了"+Math.abs(diff)+"kg");
				}else{
					weight_diff.setText("体重跟上次一样");
				}
				float weight_rotate_value;
				// The dial turns by the change as a share of the previous weight, in degrees: a
				// previous weight of 60 and a gain of 1.5 give 360 * 1.5 / 60 = 9 degrees. With a
				// previous weight of zero it makes a full turn, backwards if the weight dropped.
				if(0!=previousWeightInfo.getWeight()){
				    weight_rotate_value=360*diff/previousWeightInfo.getWeight();
				}else if(diff<0){
					weight_rotate_value=-360;
				}else{
					weight_rotate_value=360;
				}
				weight_rotate_value=new BigDecimal(weight_rotate_value).setScale(1, 4).floatValue();
				RotateAnimation rotate = new RotateAnimation(0, weight_rotate_value,
			            RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			    rotate.setInterpolator(new LinearInterpolator());
			    rotate.setDuration(500);
			    // Fill-after keeps the dial at its end angle instead of snapping back to zero.
			    rotate.setFillAfter(true);
			    rotate.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
					}
				});
			    weight_circle.startAnimation(rotate);
			}else{
				weight_diff.setText("体重跟上次一样");
			}
			// Only source 0 records carry the body-composition fields. Entries typed in
			// WeightInputActivity are saved with source 1, so they get the no-analysis layout.
			if(weightInfo.getSource()==0){
				bmi.setText(weightInfo.getBmi()+ "");
				base_metabolism.setText(weightInfo.getBmr()+"千卡");
				water.setText(weightInfo.getRateWater()+ "%");
				bone.setText(weightInfo.getBone() + "kg");
				fat.setText(weightInfo.getRateFat() + "%");
				muscle.setText(weightInfo.getRateMuscle() + "kg");
				visceral_fat.setText(weightInfo.getVisceralFat() + "");

				float rateBmi = weightInfo.getBmi();
				
				int cursor_width = DPIUtils.getWidth();
				int padding = DPIUtils.dip2px(10);
				// 刻度的宽度
				int scaleWidth = (cursor_width - 2 * padding)/ 4;
				// 图片中光标所在bmi位置的像素坐标
				int move_x = 0;
				// With a 1080-pixel width and 30-pixel padding, the band width is (1080 - 60) / 4
				// = 255. A BMI of 21 lands in the second band: 255 + (int)(255 * 2.5 / 5.5) = 255
				// + 115 = 370 pixels.
				if (rateBmi < 18.5f) {
					move_x = (int) (scaleWidth * rateBmi / 18.5f);
				} else if (rateBmi >= 18.5f && rateBmi < 24f) {
					move_x = scaleWidth + (int) (scaleWidth * (rateBmi - 18.5f) / 5.5f);
				} else if (rateBmi >= 24f && rateBmi < 28f) {
					move_x = 2 * scaleWidth + (int)(scaleWidth * (rateBmi - 24f) / 4f);
				} else if (rateBmi >= 28f) {
					// The last band spans BMI 28 to 100, so a BMI above 100 moves the cursor past
					// the right end.
					move_x = 3 * scaleWidth + (int)(scaleWidth * (rateBmi - 28f) / 72f);
				}
				TranslateAnimation animation = new TranslateAnimation(0, move_x, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(500);
				cursor.measure(0, 0);
				// 光标向右移动:
				cursor.setAnimation(animation);

				// Each level value is used directly as an index into the WeightParseUtil text and
				// color arrays, so it has to fall within those arrays' bounds.
				int levelBmi=weightInfo.getLevelBmi();
				level_bmi.setText(WeightParseUtil.bmiLevelArray[levelBmi]);
				level_bmi.setTextColor(getResources().getColor(WeightParseUtil.level_colors[levelBmi]));
				tip_bmi.setText(WeightParseUtil.propertyTips.get("bmi"));
				
				int levelWater=weightInfo.getLevelWater();
				level_water.setText(WeightParseUtil.waterLevelArray[levelWater]);
				level_water.setTextColor(getResources().getColor(WeightParseUtil.level_colors[levelWater]));
				tip_water.setText(WeightParseUtil.propertyTips.get("water"));
				
				int levelFat=weightInfo.getLevelFat();
				level_fat.setText(WeightParseUtil.fatLevelArray[levelFat]);
				level_fat.setTextColor(getResources().getColor(WeightParseUtil.level_colors[levelFat]));
				tip_fat.setText(WeightParseUtil.fatTipsArray[levelFat]);
				
				int levelVisceralFat=weightInfo.getLevelVisceralFat();
				level_visceral_fat.setText(WeightParseUtil.visceralFatLevelArray[levelVisceralFat]);
				// Visceral fat and basal metabolism use their own color arrays; the other measures
				// share level_colors.
				level_visceral_fat.setTextColor(getResources().getColor(WeightParseUtil.visceral_fat_colors[levelVisceralFat]));
				tip_visceral_fat.setText(WeightParseUtil.visceralFatTipsArray[levelVisceralFat]);
				
				int levelBmr=weightInfo.getLevelBmr();
				level_base_metabolism.setText(WeightParseUtil.bmrLevelArray[levelBmr]);
				level_base_metabolism.setTextColor(getResources().getColor(WeightParseUtil.bmr_colors[levelBmr]));
				tip_base_metabolism.setText(WeightParseUtil.bmrTipsArray[levelBmr]);
				
				int levelMuscle=weightInfo.getLevelMuscle();
				level_muscle.setText(WeightParseUtil.muscleLevelArray[levelMuscle]);
				level_muscle.setTextColor(getResources().getColor(WeightParseUtil.level_colors[levelMuscle]));
				tip_muscle.setText(WeightParseUtil.muscleTipsArray[levelMuscle]);
				
				int levelBone=weightInfo.getLevelBone();
				level_bone.setText(WeightParseUtil.boneLevelArray[levelBone]);
				level_bone.setTextColor(getResources().getColor(WeightParseUtil.level_colors[levelBone]));
				tip_bone.setText(WeightParseUtil.propertyTips.get("bone"));
			}else{
				analyze_layout.setVisibility(View.GONE);
				no_analyze_layout.setVisibility(View.VISIBLE);
			}
		} else {
			no_weight_layout.setVisibility(View.VISIBLE);
			data_detail_layout.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			// Code 11 comes from the measure buttons. A successful measurement closes this screen,
			// and any other result leaves it open.
			if(requestCode==11){
				finish();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The extra is re-read on every resume, so a record deleted while this screen was covered,
		// for example from the history screen, is detected here.
		weightInfo = getIntent().getParcelableExtra("WEIGHT_INFO");
		if(weightInfo!=null){
        	boolean isExist=WeightInfoDB.exist(getCurrentActivity(), weightInfo.getId());
        	if(!isExist){
        		//weightInfo被删除，查询最后一条记录
        		weightInfo=WeightInfoDB.queryLast(getCurrentActivity(), getPatient_id());
        	}
        }
		initView();
	}
	
	/**
	 * Builds a confirmation dialog from dialog_layout. The content view is set after show(), so
	 * the custom layout replaces the dialog's own content.
	 */
	private void showDeleteDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(getCurrentActivity()).create();// 创建对话框
		final AlertDialog dlg = alertDialog;
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("删除确认");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("是否删除当前体重记录");
		Button ok = (Button) window.findViewById(R.id.ok);
		ok.setText(R.string.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		cancle.setText(R.string.cancel);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Deletes the shown record, then sets RESULT_OK so the activity that opened this
				// detail screen can tell a deletion happened, and closes.
				WeightInfoDB.delete(getCurrentActivity(), weightInfo);
                 dlg.dismiss();
                 setResult(RESULT_OK);
                 finish();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
}
