/*
 * Edits a medication frequency made of a period and a count, and returns them to the caller as
 * separate "period" and "times" extras. init parses the incoming "frequency" string before
 * initView fills the fields, since the fields are set from the parsed parts. The period is picked
 * from a fixed list through SelectStringActivity, while the count is typed into an EditText. Each
 * field is shown in the highlight color while it is being edited.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.SelectStringActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MedicationFrequencyActivity extends BaseActivity {

    private RelativeLayout drug_period_layout;
    private TextView drug_period;
    private EditText drug_times;
    private String frequency;
    private String period;
    private String times;
    /**
     * Public so the calling screen can match this activity's result in its own onActivityResult.
     */
    public static final int MedicationFrequencyRequestCode = 122;

    /**
     * Choices offered for the period; the whole array is passed to SelectStringActivity as its
     * display list.
     */
    private final String[] defaultPeriodValue = {"每2小时", "每4小时", "每天", "每晨", "每晚", "隔日"};
    @Override
    protected void setCurrentContentView() {
        this.setContentView(R.layout.medication_frequency);

    }

    @Override
    protected void init(Bundle savedInstanceState) {
    	
    	// A frequency such as "每天3次" is split at its last number into times "3" and period "每天".
    	// If no number is found, or no frequency is passed, the defaults are 1 time and "每天".
    	frequency = getIntent().getStringExtra("frequency");
    	if(frequency != null) {
            // The number may carry a decimal part and only non-digits may follow it, so "每天1.5次"
            // gives times "1.5" and period "每天".
            Pattern pattern = Pattern.compile("(\\d+(\\.\\d+)?)\\D*$");
            Matcher matcher = pattern.matcher(frequency);
            if(matcher.find()) {
                times = matcher.group(1);
                // The period is everything before the matched number.
                period = frequency.substring(0, matcher.start());
            } else {
            	times = "1";
            	period = "每天";
            }
    	}
    	
        setTitleText(R.string.medication_frequency);

        setTitleLeftBtn(R.string.back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setTitleBtnRight(R.string.save, new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Returns the two field texts as they stand; the caller joins them again with "次".
            	Intent intent = new Intent();
        		intent.putExtra("period", drug_period.getText().toString());
        		intent.putExtra("times", drug_times.getText().toString());
        		setResult(Activity.RESULT_OK, intent);
        		finish();
            }
        });

        initView();

    }

    private void initView() {
    	drug_period_layout = (RelativeLayout) findViewById(R.id.drug_period_layout);
    	drug_period_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The period stays highlighted while the picker is open and returns to the normal
				// color only when a chosen value comes back.
				drug_period.setTextColor(getResources().getColor(R.color.highlight_blue_text_color));
				Intent intent = new Intent(MedicationFrequencyActivity.this,SelectStringActivity.class);
				intent.putExtra("name", "周期");
				intent.putExtra("display", defaultPeriodValue);
				intent.putExtra("value", drug_period.getText().toString());
				startActivityForResult(intent, SelectStringActivity.SelectStringRequestCode);				
			}
		});
    	
    	drug_times = (EditText) findViewById(R.id.drug_times);
    	drug_period = (TextView) findViewById(R.id.drug_period);
    	// frequency decides here because, when it was passed, init has already set both times and
    	// period.
    	if(frequency != null) {
    		drug_times.setText(times);
    		drug_period.setText(period);
    	} else {
    		drug_times.setText("1");
    		drug_period.setText("每天");
    	}
    	drug_times.setOnFocusChangeListener(new OnFocusChangeListener() {
    	    public void onFocusChange(View v, boolean hasFocus) {
    	        if (hasFocus) {
    	        	drug_times.setTextColor(getResources().getColor(R.color.highlight_blue_text_color));
    	        } else {
    	        	drug_times.setTextColor(getResources().getColor(R.color.item_text_color));
    	        }
    	    }
    	});

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Activity.RESULT_OK == resultCode) {
            if (SelectStringActivity.SelectStringRequestCode == requestCode) {
                String name = data.getStringExtra("name");
                String value = data.getStringExtra("value");
                // Only a result for the "周期" field updates the period, matching the name sent when
                // the picker was opened.
                if ("周期".equals(name)) {
                	drug_period.setText(value);
                	drug_period.setTextColor(getResources().getColor(R.color.item_text_color));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
