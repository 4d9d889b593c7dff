/*
 * Displays call information passed in the launching intent: a memo with its change log in a hint
 * section, and a list of call entries shown through a VisitAdapter. init sets the title and back
 * button, then initView reads the extras and fills the views.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.VisitAdapter;
import com.garlalin.bean.CallInfomation;

import java.util.ArrayList;

public class CallInformationActivity extends BaseActivity {

	private TextView ci_memo_log;
	private ListView listview;
	private VisitAdapter adapter;
	private TextView text_visit_tips;
	private LinearLayout call_hint_layout;
	private  ScrollView myScrollView ;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.call_info_show_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.call_information);
		
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		ci_memo_log=(TextView) findViewById(R.id.ci_memo_log);
		text_visit_tips=(TextView) findViewById(R.id.visit_tips);
		listview=(ListView) findViewById(R.id.call_information_list);
		ci_memo_log=(TextView) findViewById(R.id.ci_memo_log);
		call_hint_layout=(LinearLayout) findViewById(R.id.call_hint_layout);
		myScrollView=(ScrollView) findViewById(R.id.myScrollView);
		 
		// Scrolls the scroll view to a vertical offset of 20 pixels right after the views are
		// bound.
		myScrollView.smoothScrollTo(0,20); 
		Intent intent=getIntent();
		   String ci_memo=intent.getStringExtra("ci_memo");
		   String ci_memo_change_log=intent.getStringExtra("ci_memo_change_log");
		   ArrayList<CallInfomation> callInfomations=intent.getParcelableArrayListExtra("call_informations");
		
		    // An empty memo hides the whole hint section. Otherwise the section is shown with the
		    // memo and its change log.
		    if(ci_memo.equals("")){
		    	call_hint_layout.setVisibility(View.GONE);

		    }else{
		    	call_hint_layout.setVisibility(View.VISIBLE);
		    	text_visit_tips.setText(ci_memo);
		    	ci_memo_log.setText(ci_memo_change_log);
		    }
		adapter = new VisitAdapter(getCurrentActivity());
		listview.setAdapter(adapter);
		// The adapter receives data only for a non-null, non-empty list; otherwise it stays as it
		// was constructed.
		if (callInfomations != null && callInfomations.size() > 0) {
			adapter.setData(callInfomations);
		}
	}

}
