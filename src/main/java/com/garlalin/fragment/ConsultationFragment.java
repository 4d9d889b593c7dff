/*
 * Shows a consultation page with the assigned doctor and three entry points: phone, picture-text
 * chat and follow-up visit. initView finds the views, attaches click listeners, then starts
 * loatDoctorList, whose asynchronous response fills small_expert and big_expert and draws the
 * doctor card. The phone listener reads small_expert, and so does the chat listener, so both
 * depend on the list having loaded. call() posts a request for the chosen doctor and handles its
 * reply the same way as the list.
 */
package com.garlalin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.ChatActivity;
import com.garlalin.activity.VisitActivity;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.ImageControlHelp;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.CircularImage;

import java.util.List;

public class ConsultationFragment extends BaseFragment{
	private CircularImage doctor_portrait;
	private TextView doctor_name,doctor_postion,doctor_workplace;
	private LinearLayout phone;
	private RelativeLayout picture,visit;
	/**
	 * Filled from the list response by role: "leader" goes to big_expert and "doctor" goes to
	 * small_expert. Only small_expert is read by the views, the phone check and the chat intent.
	 */
	private ExpertInfo small_expert,big_expert;
	@Override
	protected View setCurrentContentView(LayoutInflater inflater, ViewGroup container) {
		View view=inflater.inflate(R.layout.consultation_layout, container, false);
		// The cast requires the host activity to be a FrameActivity, otherwise a
		// ClassCastException is thrown here.
		setCurrentActivity((FrameActivity)getActivity());
		return view;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		setPageTitle(R.string.consultation);
		initView(view);
	}
	private void initView(View view){
		doctor_portrait = (CircularImage)view.findViewById(R.id.doctor_portrait);
		doctor_name=(TextView)view.findViewById(R.id.doctor_name);
		doctor_postion=(TextView)view.findViewById(R.id.doctor_postion);
		doctor_workplace=(TextView)view.findViewById(R.id.doctor_workplace);
		phone = (LinearLayout)view.findViewById(R.id.phone);
		//点击电话
		phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The phone stays disabled until the list has produced a doctor with a positive
				// phone count. This check also keeps call() from reading the id of a null
				// small_expert.
				if(small_expert  == null || small_expert.getPhone_count() <= 0){
					Toast.makeText(getCurrentActivity(), R.string.delinquent_tips, Toast.LENGTH_SHORT).show();
				}else{
					call();
				}
			}
		});
		//点击图文
		picture = (RelativeLayout)view.findViewById(R.id.picture);
		picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getCurrentActivity(), ChatActivity.class);
				intent.putExtra("expert", small_expert);
				//当前用户头像路径
				String my_avator = UserDBHelper.getUser(getCurrentActivity().getUser_name() , getCurrentActivity()).getAvatar_url();
				intent.putExtra("my_remote_avator", my_avator);
				intent.putExtra("chat_type", 1);	
				startActivity(intent);
			}
		});
		//点击随访
		visit = (RelativeLayout)view.findViewById(R.id.visit);
		visit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(getCurrentActivity(), VisitActivity.class);
				startActivity(intent);	
			}
		});
		// Started only after every view is found, because the response handler writes straight
		// into those views.
		loatDoctorList();
	}
	
	
	
	private void loatDoctorList(){
		HttpTask httpTask = new HttpTask(getCurrentActivity()){

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult result) {
				if(result!=null&&result.getJsonObject()!=null){
					JSONObjectProxy json=result.getJsonObject();
					int success=json.getIntOrNull("success");
					// Only a success value of 0 is treated as a good reply. Anything else leaves
					// the fields and the views unchanged.
					if(success==0){
						JSONArrayPoxy dataArray=json.getJSONArrayOrNull("data");
						if(dataArray!=null){
							Gson gson=new Gson();
							// The TypeToken keeps the generic element type, so Gson builds
							// ExpertInfo objects rather than maps.
							List<ExpertInfo> datas=gson.fromJson(dataArray.toString(),new TypeToken<List<ExpertInfo>>() {}.getType());
							if(datas!=null&&datas.size()>0){
								// Later entries overwrite earlier ones with the same role. For
								// example, [doctor A, leader B, doctor C] leaves small_expert as C
								// and big_expert as B. Other roles are ignored.
								for(ExpertInfo ex: datas){
									if(ex.getRole().equals("leader")){
										big_expert = ex;
									}else if(ex.getRole().equals("doctor")){
										small_expert = ex;
									}
								}
								if(small_expert != null){
									doctor_name.setText(small_expert.getName());
									doctor_postion.setText(small_expert.getTitle());
									// Hospital and department share one line, separated by a tab.
									doctor_workplace.setText(small_expert.getHospital()+"\t"+small_expert.getDepartment());
									
									ImageControlHelp helper=new ImageControlHelp(getCurrentActivity());
									
									helper.showImage(doctor_portrait, small_expert.getAvatar_url());
								}
							}
							
						}
						
					}
				}
			}

			@Override
			public void onProgress(int pro, int last) {
				
			}

			// Failures are ignored, so the card keeps its layout defaults and the phone stays
			// disabled.
			@Override
			public void onError(HttpError error) {
				
			}

		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/doctors/consultlist");
		httpSetting.setUrl("http://api.consult-host.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}
	/**
	 * Runs only from the phone listener, after the null and count check has passed.
	 */
	private void call(){
		
		HttpTask httpTask = new HttpTask(getCurrentActivity()){

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult result) {
				// Same parsing as the list: if the reply carries a data array, the experts and the
				// card are refreshed from it.
				if(result!=null&&result.getJsonObject()!=null){
					JSONObjectProxy json=result.getJsonObject();
					int success=json.getIntOrNull("success");
					if(success==0){
						JSONArrayPoxy dataArray=json.getJSONArrayOrNull("data");
						if(dataArray!=null){
							Gson gson=new Gson();
							List<ExpertInfo> datas=gson.fromJson(dataArray.toString(),new TypeToken<List<ExpertInfo>>() {}.getType());
							if(datas!=null&&datas.size()>0){
								for(ExpertInfo ex: datas){
									if(ex.getRole().equals("leader")){
										big_expert = ex;
									}else if(ex.getRole().equals("doctor")){
										small_expert = ex;
									}
								}
								if(small_expert != null){
									doctor_name.setText(small_expert.getName());
									doctor_postion.setText(small_expert.getTitle());
									doctor_workplace.setText(small_expert.getHospital()+"\t"+small_expert.getDepartment());
									
									ImageControlHelp helper=new ImageControlHelp(getCurrentActivity());
									
									helper.showImage(doctor_portrait, small_expert.getAvatar_url());
								}
							}
							
						}
						
					}
				}
				
			}

			@Override
			public void onProgress(int pro, int last) {
				
			}

			@Override
			public void onError(HttpError error) {
				
			}

		};
		HttpSetting httpSetting = new HttpSetting();
		// The path embeds the id of the currently shown doctor.
		httpSetting.setFunctionId("/doctors/" + small_expert.getId() + "/call");
		httpSetting.setUrl("http://api.consult-host.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpTask.executes(httpSetting);
		
		
	}
}
