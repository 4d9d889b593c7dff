/*
 * Edits one weight user's profile: name, sex, birthday, height, weight and athlete level. The
 * profile is a single WeightUser object loaded from a preference as Gson JSON and written back the
 * same way. init loads that object before building the views, because initView fills each field
 * from it and wires listeners that change it in place. Height, weight and birthday are chosen in
 * separate activities started for a result, and onActivityResult copies each returned value onto
 * both its TextView and the object. Only the next button and the title save button store the
 * object, and only after check passes.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.activity.tool.SelectIntegerActivity;
import com.garlalin.bean.WeightUser;
import com.garlalin.tool.DateUtil;

public class WeightUserActivity extends BaseActivity{

	private TextView birthday,height,weight,next;
	private EditText name;
	private RadioGroup sex_radio_group,level_radio_group;
	private LinearLayout name_layout,height_layout,birthday_layout,weight_layout;
	private 	RelativeLayout sex_layout,athlete_level_layout;
	/**
	 * The in-memory profile that every listener changes and that is serialized whole on save; it
	 * is non-null once initWeightUser has run.
	 */
	private WeightUser weightUser;
	/**
	 * Preference key under which the profile's Gson JSON is read and written.
	 */
	private String WEIGHT_USER="WEIGHT_USER";
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to tell which
	 * picker returned.
	 */
	public final static int name_request = 1;
	public final static int height_request = 2;
	public final static int weight_request = 3;
	public final static int birthday_request = 4;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.weight_user_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		initWeightUser();
		initView();
		setTitleText(R.string.basic_information);
		// Returns RESULT_OK with an empty Intent and does not write the profile, so edits made
		// since the last save are not stored.
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data=new Intent();
				setResult(RESULT_OK, data);	
				finish();
			}
		});
	}
	
	private void initWeightUser(){
		// A null default means no profile has been stored yet; any stored string is parsed as
		// WeightUser JSON.
		String weightUserInfo=getStringFromPreference(WEIGHT_USER, null);
		Gson gson=new Gson();
		if(weightUserInfo!=null){
			weightUser=gson.fromJson(weightUserInfo, WeightUser.class);
		}else{
			weightUser=new WeightUser();
			// A new profile starts with group 1, and its other fields keep the WeightUser
			// defaults.
			weightUser.setGroup((byte)1);
		}
	}

	private void initView() {
		name_layout=(LinearLayout) findViewById(R.id.name_layout);
		name=(EditText) findViewById(R.id.name);
		if(weightUser.getName()!=null){
			name.setText(weightUser.getName());
		}
		// Added after the stored name is filled in, so that fill does not fire it; each later edit
		// copies the whole text into the profile.
		name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				weightUser.setName(name.getText().toString());
			}
		});
		//性别处理
		sex_radio_group=(RadioGroup)findViewById(R.id.sex_radio_group);
		// Sex 0 selects the female button and any other value selects male; the listener below
		// writes back 0 or 1.
		if( weightUser.getSex()==0){
			sex_radio_group.check(R.id.radio_female);
		}else{
			sex_radio_group.check(R.id.radio_male);
		}
		sex_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			 switch(checkedId){
			  case R.id.radio_male://男性
				  weightUser.setSex((byte)1);
				  break;
			  case R.id.radio_female://女性
				  weightUser.setSex((byte)0);
				  break;
			 }
			}});
		birthday=(TextView) findViewById(R.id.birthday);
		if(weightUser.getBirthday()!=null){
		birthday.setText(weightUser.getBirthday());
		}
		
		height=(TextView) findViewById(R.id.height);
		// Height is kept in a signed byte, so masking with 0xFF reads it as 0 to 255. For example,
		// 180 cm is stored as -76, and -76 & 0xFF gives 180 again. Zero counts as unset and leaves
		// the view's existing text.
		if((weightUser.getHeight()&0xFF)>0){
		height.setText((weightUser.getHeight()&0xFF)+"");
		}
		weight=(TextView) findViewById(R.id.weight);
		if((weightUser.getWeight()&0xFF)>0){
		weight.setText((weightUser.getWeight()&0xFF)+"");
		}
		
		level_radio_group=(RadioGroup) findViewById(R.id.level_radio_group);
		// Only levels 0, 1 and 2 select a button; any other stored value leaves the group
		// unchecked until the user picks one.
		if(weightUser.getAthlete_level()==0){
			level_radio_group.check(R.id.radio_ordinary);
		}else if(weightUser.getAthlete_level()==1){
			level_radio_group.check(R.id.radio_amateur);
		}else if(weightUser.getAthlete_level()==2){
			level_radio_group.check(R.id.radio_professional);
		}
		
		level_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			 switch(checkedId){
			  case R.id.radio_ordinary://普通人
				  weightUser.setAthlete_level((byte)0);
				  break;
			  case R.id.radio_amateur://业余选手
				  weightUser.setAthlete_level((byte)1);
				  break;
			  case R.id.radio_professional://专职运动员
				  weightUser.setAthlete_level((byte)2);
				  break;
			// An id that is none of the three buttons resets the level to 0.
			default:
				weightUser.setAthlete_level((byte)0);
			}
			}});
		height.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the integer picker with a range of 100 to 250 cm and 168 as the starting
				// value; the result comes back under height_request.
				Intent intent=new Intent(getCurrentActivity(),SelectIntegerActivity.class);
		      	 intent.putExtra("name", "height");
		      	 intent.putExtra("unit", "cm");
		      	 intent.putExtra("max", 250);
		      	 intent.putExtra("min", 100);
		      	 intent.putExtra("value", 168);
		      	 startActivityForResult(intent,height_request);
			}
		});
		weight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same picker for weight, with a range of 25 to 150 kg and a start of 60; the
				// result comes back under weight_request.
				Intent intent=new Intent(getCurrentActivity(),SelectIntegerActivity.class);
		      	 intent.putExtra("name", "weight");
		      	 intent.putExtra("unit", "kg");
		      	 intent.putExtra("max", 150);
		      	 intent.putExtra("min", 25);
		      	 intent.putExtra("value", 60);
		      	 startActivityForResult(intent,weight_request);
			}
		});
		birthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The date picker starts at 1970-01-01 with time display turned off.
				Intent intent=new Intent(getCurrentActivity(),SelectDateActivity.class);
				intent.putExtra("name", "请输入您的生日");
				intent.putExtra("value", "1970-01-01");
				intent.putExtra("display_time", false);
				startActivityForResult(intent,birthday_request);
			}
		});
		next=(TextView) findViewById(R.id.next);
		// This button and the title save button do the same thing: run check, serialize the whole
		// profile to JSON, store it, and close the screen.
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(check()){
					Gson gson = new Gson();
					putStringToPreference(WEIGHT_USER, gson.toJson(weightUser));
					finish();
				}
			}
		});
		setTitleBtnRight(R.string.save, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(check()){
					Gson gson = new Gson();
					putStringToPreference(WEIGHT_USER, gson.toJson(weightUser));
					finish();
				}
			}
		});
		
	}
	/**
	 * Blocks saving while the name, weight or height text still equals its fixed prompt string.
	 * Fields are tested in that order and a toast shows only for the first match; any other text,
	 * including an empty field, passes.
	 */
	private boolean check(){
		boolean flag=false;
		if("请输入真实姓名".equals(name.getText().toString().trim())){
			Toast.makeText(getCurrentActivity(), "请输入真实姓名！", Toast.LENGTH_SHORT).show();
		}else if("请输入您的体重".equals(weight.getText().toString().trim())){
			Toast.makeText(getCurrentActivity(), "请输入您的体重！", Toast.LENGTH_SHORT).show();
		}else if("请输入您的身高".equals(height.getText().toString().trim())){
			Toast.makeText(getCurrentActivity(), "请输入您的身高！", Toast.LENGTH_SHORT).show();
		}else{
			flag=true;
		}
		return flag;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the profile unchanged; a missing value extra reads as 0.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case height_request:
				int h=data.getIntExtra("value", 0);
				height.setText(h+"cm");
				// The cast keeps only the low byte, which covers the picker's range. For example,
				// 250 becomes -6 and reads back as 250 through & 0xFF.
				weightUser.setHeight((byte)h);
				break;
			case weight_request:
				int w=data.getIntExtra("value", 0);
				weight.setText(w+"kg");
				weightUser.setWeight((byte)w);
				break;
			case birthday_request:
				String birthdayString=data.getStringExtra("value");
				birthday.setText(birthdayString);
				weightUser.setBirthday(birthdayString);
				// The age is derived from the chosen birthday string here and stored as a byte
				// alongside it.
				weightUser.setAge((byte)DateUtil.tansToAge(birthdayString));
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key ends the screen the same way as the title back button, returning
		// RESULT_OK without saving.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Intent data=new Intent();
			setResult(RESULT_OK, data);	
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
