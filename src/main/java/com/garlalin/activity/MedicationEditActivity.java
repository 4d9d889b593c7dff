/*
 * Lets the user add or edit one medication reminder entry (drug, dose and frequency) and hands the
 * entry back to the calling screen in the result intent. The "type" extra, "add" or "edit",
 * chooses the title. It also decides whether the existing record and its list position are read
 * from the intent, and which extras the result carries. Tapping a row starts a picker activity for
 * a result, and onActivityResult copies the returned values into the shared medicationInfo object
 * and its TextViews. Save returns that object marked "ok"; delete first passes it to
 * MedicationDB.delete and returns it with action "delete".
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.DrugInfo;
import com.garlalin.bean.MedicationInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.MedicationDB;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

public class MedicationEditActivity extends BaseActivity {

    /**
     * Either "add" or "edit", read from the launching intent; any other value leaves the title
     * unset and makes saveData do nothing.
     */
    private String type;

    private RelativeLayout drug_name_layout;
    private TextView drug_name;
    private RelativeLayout medication_dose_layout;
    private TextView medication_dose;
    private RelativeLayout medication_frequency_layout;
    private TextView medication_frequency;
    private Button delete;
    /**
     * The record being built or edited; every picker result writes into it, and it is what save
     * and delete return. In add mode it starts as a new empty object, so its name is null until a
     * drug is chosen.
     */
    private MedicationInfo medicationInfo;
    /**
     * Index of the record in the caller's list, echoed back in edit and delete results; it is only
     * assigned in edit mode and stays null otherwise.
     */
    private Integer position;
    
    /**
     * Request code for the drug picker, compared in onActivityResult to tell its result apart from
     * the dose and frequency pickers.
     */
    private final int add_drug_requestCode = 11;
    
    @Override
    protected void setCurrentContentView() {
        this.setContentView(R.layout.medication_edit_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // initData runs first because both the title choice and initView read type and
        // medicationInfo.
        initData();

        if ("add".equals(type)) {
            setTitleText(R.string.add_drug);
        } else if ("edit".equals(type)) {
            setTitleText(R.string.edit_drug);
        }

        setTitleLeftBtn(R.string.back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setTitleBtnRight(R.string.save, new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        initView();
    }

    private void initData() {
        this.type = getIntent().getStringExtra("type");

        medicationInfo = new MedicationInfo();
        // Only edit mode replaces the empty record with the one passed as "data"; position
        // defaults to 0 when its extra is missing.
        if("edit".equals(type)) {
            position = getIntent().getIntExtra("position",0);
        	medicationInfo = (MedicationInfo) getIntent().getSerializableExtra("data");
        }
    }

    private void initView() {
        drug_name_layout = (RelativeLayout) findViewById(R.id.drug_name_layout);
        drug_name_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicationEditActivity.this, MedicationCategoryActivity.class);
                // Passes the current name, which is null for a new record, to
                // MedicationCategoryActivity.
                intent.putExtra("drug_name", medicationInfo.getMedicineName());
                startActivityForResult(intent, add_drug_requestCode);
            }
        });
        
        medication_dose_layout = (RelativeLayout) findViewById(R.id.medication_dose_layout);
        medication_dose_layout.setOnClickListener(new OnClickListener() {
             
            @Override
            public void onClick(View v) {
            	// Dose can only be set once a drug name exists; otherwise a toast asks the user to
            	// pick a drug first.
            	if(medicationInfo != null && medicationInfo.getMedicineName() != null) {
	                Intent intent = new Intent(MedicationEditActivity.this, MedicationDoseActivity.class);
	                intent.putExtra("title", "用药剂量");
	                intent.putExtra("dose", medicationInfo.getMedicineDose());
	                intent.putExtra("unit", medicationInfo.getMedicineUnit());
	                // The result comes back under MedicationDoseActivity's own request code with
	                // "dose" and "unit" extras.
	                startActivityForResult(intent, MedicationDoseActivity.MedicationDoseRequestCode);
            	} else {
            		 Toast.makeText(MedicationEditActivity.this, "请选择提醒药品", Toast.LENGTH_SHORT).show();
            	}
            }
        });
        
        medication_frequency_layout = (RelativeLayout) findViewById(R.id.medication_frequency_layout);
        medication_frequency_layout.setOnClickListener(new OnClickListener() {
             
            @Override
            public void onClick(View v) {
            	if(medicationInfo != null && medicationInfo.getMedicineName() != null) {
	                Intent intent = new Intent(MedicationEditActivity.this, MedicationFrequencyActivity.class);
	                intent.putExtra("title", "用药频率");
	                // The stored frequency string is passed whole; the frequency screen splits it
	                // into period and times.
	                intent.putExtra("frequency", medicationInfo.getMedicineFrequency());
	                startActivityForResult(intent, MedicationFrequencyActivity.MedicationFrequencyRequestCode);
            	} else {
            		 Toast.makeText(MedicationEditActivity.this, "请选择提醒药品", Toast.LENGTH_SHORT).show();
            	}
            }
        });
        
        drug_name = (TextView) findViewById(R.id.drug_name);
        medication_dose = (TextView) findViewById(R.id.medication_dose);
        medication_frequency = (TextView) findViewById(R.id.medication_frequency);
        // Only an edited record has values to show; a new record leaves these views as the layout
        // defines them.
        if(type.equals("edit")) {
            drug_name.setText(medicationInfo.getMedicineName());
            // The leading empty string forces string concatenation, so dose "2" and unit "mg" show
            // as "2mg".
            medication_dose.setText("" + medicationInfo.getMedicineDose() + medicationInfo.getMedicineUnit());
            medication_frequency.setText(medicationInfo.getMedicineFrequency());
        }
        
        delete = (Button) findViewById(R.id.delete);
        // Delete is offered only for an edited record that has a local id; in every other case the
        // button is hidden.
        if("edit".equals(type) && medicationInfo.getLocalId() != null) {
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
    }

    /**
     * show() is called before the window's content view is replaced with dialog_layout, so the
     * dialog's own setup does not overwrite the custom layout.
     */
    private void showDeleteDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("删除确认");
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText("是否删除当前药品？");
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// deleteData sets the result and finishes the activity; the dialog is dismissed
            	// right after so it does not stay attached to the finishing activity.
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
        // Clearing these flags lets the dialog window take focus and bring up the soft keyboard,
        // which the next line requests.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * A record is returned only when it has a drug name. The add result carries just "data" and
     * "ok", while the edit result also carries "position" and action "edit" for the caller to
     * locate the entry.
     */
    private void saveData() {
        if ("add".equals(type)) {
        	if (medicationInfo != null && medicationInfo.getMedicineName() != null) {
	            Bundle bundle = new Bundle();
	            bundle.putSerializable("data", medicationInfo);
	            bundle.putString("ok", "ok");
	            Intent intent = new Intent();
	            intent.putExtras(bundle);
	            setResult(RESULT_OK, intent);
	            finish();
        	} else {
        		Toast.makeText(MedicationEditActivity.this, "请选择提醒药品", Toast.LENGTH_SHORT).show();
        	}
        } else if ("edit".equals(type)) {
        	if(medicationInfo != null && medicationInfo.getMedicineName() != null) {
	            Bundle bundle = new Bundle();
	            bundle.putSerializable("data", medicationInfo);
	            bundle.putString("ok", "ok");
	        	bundle.putInt("position", position);
	        	bundle.putString("action", "edit");
	            Intent intent = new Intent();
	            intent.putExtras(bundle);
	            setResult(RESULT_OK, intent);
	            finish();
        	} else {
        		Toast.makeText(MedicationEditActivity.this, "请选择提醒药品", Toast.LENGTH_SHORT).show();
        	}
        }
    }
    
    /**
     * Unlike save, delete also passes the record to MedicationDB.delete before returning it with
     * action "delete" and its position.
     */
    private void deleteData() {
		MedicationDB.delete(this, medicationInfo);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", medicationInfo);
        bundle.putString("ok", "ok");
    	bundle.putInt("position", position);
    	bundle.putString("action", "delete");
        Intent intent = new Intent();
        intent.putExtras(bundle);
    	setResult(RESULT_OK, intent);
    	finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker is ignored, so the record and views keep their previous values.
        if (Activity.RESULT_OK == resultCode) {
            if(requestCode == add_drug_requestCode) {
            	// The drug picker reports how the drug was chosen: "manual" returns only a typed
            	// name, "automatic" returns a full DrugInfo.
            	String form = data.getStringExtra("form");
            	if("manual".equalsIgnoreCase(form)) {
            		String drug_name_String = data.getStringExtra("drug_name");
            		if(drug_name_String != null) {
                        drug_name.setText(drug_name_String);
                        medicationInfo.setMedicineName(drug_name_String);
                        // A manually entered drug is always filed under category 1; its dose and
                        // unit are left unchanged.
                        medicationInfo.setMedicineCategoryId(1);
            		}
            	} else if("automatic".equalsIgnoreCase(form)) {
            		DrugInfo drug = (DrugInfo) data.getParcelableExtra("drug");
            		if(drug != null) {
            			drug_name.setText(drug.getName());
                        medicationInfo.setMedicineName(drug.getName());
                        String unit = drug.getUnit();
                        // Keeps the unit text before the first "(", so "mg(tablet)" becomes "mg";
                        // a unit with no "(" is kept whole.
                        unit = unit.substring(0, -1 == unit.indexOf("(") ? unit.length() : unit.indexOf("("));
                        // Drugs whose medicine type is "insulin" get category 2, all others
                        // category 1.
                        if("insulin".equals(drug.getMedicine_type())) {
                        	medicationInfo.setMedicineCategoryId(2);
                        } else {
                            medicationInfo.setMedicineCategoryId(1);
                        }
                        // Picking a drug resets the dose to 1 of its unit, shown for example as
                        // "1mg/次".
                        medicationInfo.setMedicineDose("1");
                        medicationInfo.setMedicineUnit(unit);
                        medication_dose.setText(1 + unit + "/" + "次");
            		}
            	}
            } else if (requestCode == MedicationDoseActivity.MedicationDoseRequestCode) {

                String dose = data.getStringExtra("dose");
                String unit = data.getStringExtra("unit");

                // Dose and unit are stored exactly as the dose picker returns them, with no check
                // of their values.
                medicationInfo.setMedicineDose(dose);
                medicationInfo.setMedicineUnit(unit);

                medication_dose.setText(dose + unit + "/" + "次");
            } else if (requestCode == MedicationFrequencyActivity.MedicationFrequencyRequestCode) {
                String period = data.getStringExtra("period");
                String times = data.getStringExtra("times");
                // Period and times are stored as one string, e.g. "每天" and "3" become "每天3次".
                // MedicationFrequencyActivity splits it again at the last number.
                medication_frequency.setText(period + times + "次");
                medicationInfo.setMedicineFrequency(period + times + "次");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
	 * 上传服药方案
	 */
	private void uploadMedicationSolution() {
		// HTML escaping is turned off so characters such as < and & in the record's text are
		// written literally into the JSON body.
		GsonBuilder gb = new GsonBuilder();
		gb.disableHtmlEscaping();
		Gson gson = gb.create();
		String jsonParams = gson.toJson(medicationInfo);

		HttpSetting httpSetting = new HttpSetting();

		// Add and edit differ only in the function id and Http_type passed to HttpSetting; the
		// same JSON body is sent in both cases.
		if("add".equals(type)) {
        httpSetting.setFunctionId("/api/myself/medicine_reminders/create");
        httpSetting.setHttp_type(2);
		} else if("edit".equals(type)) {
			httpSetting.setFunctionId("/api/myself/medicine_reminders/1");
			httpSetting.setHttp_type(3);
		}
        httpSetting.setUrl("http://service.example/api/v3/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setJsonParams(jsonParams);

        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                    int success = jsonObjectProxy.getIntOrNull("success");
                    // A success value of 0 is treated as a successful reply, and only then is the
                    // "data" object read.
                    if(success == 0) {
                    	JSONObjectProxy jsonObjectProxy2 = jsonObjectProxy.getJSONObjectOrNull("data");
                    	if(jsonObjectProxy2 != null) {
                        	new Gson();
                    	}
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null) {
                    // Only error code 101 shows a toast; other errors produce no message.
                    if (httpError.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int uploadSize, int totalSize) {
            }
        };

        httpTask.executes(httpSetting);
	}
}
