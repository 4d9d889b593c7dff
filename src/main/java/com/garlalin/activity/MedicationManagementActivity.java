/*
 * Lists the user's medication reminders from AlarmManageDB and opens DrugEditActivity to add a new
 * one or edit a tapped one. The list is reloaded in onResume and again when an editor returns a
 * result whose "ok" extra is "ok". Add and edit launches use separate request codes, though the
 * result handler does not compare them.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.TaskItemAdapter;
import com.garlalin.bean.RemindContentInfo;
import com.garlalin.database.AlarmManageDB;

import java.util.List;

public class MedicationManagementActivity extends BaseActivity {

    private TextView add_medication_reminder;
    private ListView medication_reminder;
    private TaskItemAdapter taskItemAdapter;
    private final int add_requestCode = 11;
    private final int edit_requestCode = 12;

    @Override
    protected void setCurrentContentView() {
        this.setContentView(R.layout.medication_management_layout);

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.medication_management);

        setTitleLeftBtn(R.string.back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDBDrugData();
    }

    private void initView() {

        add_medication_reminder = (TextView) findViewById(R.id.add_medication_reminder);
        add_medication_reminder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicationManagementActivity.this, DrugEditActivity.class);
                intent.putExtra("type", "add");
                startActivityForResult(intent, add_requestCode);
            }
        });

        /** 用药列表 */
        medication_reminder = (ListView) findViewById(R.id.medication_reminder);
        // The adapter is created empty here; its data is filled by getDBDrugData from onResume.
        taskItemAdapter = new TaskItemAdapter(this);
        medication_reminder.setAdapter(taskItemAdapter);
        medication_reminder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MedicationManagementActivity.this, DrugEditActivity.class);
                // The editor receives only the drug id of the tapped entry, not the entry itself.
                intent.putExtra("drug_id", taskItemAdapter.getItem(position).getDrug_id());
                intent.putExtra("type", "edit");
                startActivityForResult(intent, edit_requestCode);
            }
        });
    }

    /** 药品预约列表 */
    private void getDBDrugData() {
        // queryGroupByName supplies the entries, and the adapter gets the whole new list on each
        // reload.
        List<RemindContentInfo> data1 = AlarmManageDB.queryGroupByName(this);
        taskItemAdapter.setData(data1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers editors closed without setting a result, which return no intent;
        // only a result marked "ok" triggers a reload, whatever its request code or result code.
        if (data != null && data.getStringExtra("ok") != null && data.getStringExtra("ok").equals("ok")) {
            getDBDrugData();
        }
    }
}
