/*
 * Edits a list of medication reminder times shown through DrugTimeAdapter and returns it to the
 * caller. The list starts from the "data" extra or a single "08:00". The add button appends preset
 * times up to a cap taken from the "max_times" extra. Tapping a row opens SelectDateActivity, and
 * onActivityResult writes the chosen time back into that row. Save returns the list as the "data"
 * extra only when no two entries are equal. The adapter is created in initView, which init calls
 * after registering the add handler, so it exists before any click can reach that handler.
 */
package com.garlalin.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.DrugTimeAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingMedicationTimeActivity extends BaseActivity {

    private Button save;
    private ListView medication_time_list;
    private DrugTimeAdapter adapter;
    /**
     * Counts the entries, and is used both for the cap check and as the index of the next preset
     * time in generateTime.
     */
    private int add_times;
    private int max_add_times;
    public static final int SettingMedicationTimeRequestCode = 115;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.setting_medication_time_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Defaults to 6 when the caller passes no cap.
        max_add_times = getIntent().getIntExtra("max_times", 6);
        // initView overwrites this with the incoming list size, or sets it to 1 for the default
        // entry.
        add_times = 0;
        setTitleText(R.string.setting_medication_time);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleBtnRight(R.string.add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs before adding. With cap 6 and one starting entry, five clicks
                // grow the list to six, and only the next click hides the button without adding.
                if (add_times > max_add_times - 1) {
                    setTitleBtnRightVisibility(View.GONE);
                } else {
                    generateTime();
                }
            }
        });
        initView();
    }

    private void generateTime() {
        // The preset depends on the entry count, not on the times already listed: with two
        // incoming times the next add is "18:00". Counts of 6 or more, reachable with a higher cap
        // or a longer incoming list, reuse "08:00".
        switch (add_times) {
            case 0:
                adapter.addData("08:00");
                add_times++;
                break;
            case 1:
                adapter.addData("12:30");
                add_times++;
                break;
            case 2:
                adapter.addData("18:00");
                add_times++;
                break;
            case 3:
                adapter.addData("19:00");
                add_times++;
                break;
            case 4:
                adapter.addData("20:00");
                add_times++;
                break;

            case 5:
                adapter.addData("21:00");
                add_times++;
                break;

            default:
                adapter.addData("08:00");
                add_times++;
                break;
        }
    }


    /**
     * 提醒时间重复检查
     */
    private boolean checkRepeat() {
        // Compares every pair once using exact string equality, so "8:00" and "08:00" count as
        // different. A null or empty list reports no duplicates.
        List<String> data = adapter.getData();
        if (data != null && data.size() > 0) {
            int len = data.size();
            for (int i = 0; i < len - 1; i++) {
                for (int j = i + 1; j < len; j++) {
                    if (data.get(i).equals(data.get(j))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void initView() {
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When duplicates exist, the screen stays open with a toast and nothing is
                // returned.
                if (!checkRepeat()) {
                    // 回传给父Activity
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("data", adapter.getData());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(SettingMedicationTimeActivity.this, "有重复提醒，请修改", Toast.LENGTH_SHORT).show();
                }
            }
        });


        medication_time_list = (ListView) findViewById(R.id.medication_time_list);
        adapter = new DrugTimeAdapter(this);
        ArrayList<String> times = getIntent().getStringArrayListExtra("data");
        if (times != null && times.size() > 0) {
            // Continues the preset sequence from the existing count instead of restarting at
            // "08:00".
            add_times = times.size();
            adapter.addData(times);
        } else {
            adapter.addData("08:00");
            add_times++;
        }

        medication_time_list.setAdapter(adapter);
        medication_time_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SettingMedicationTimeActivity.this,
                        SelectDateActivity.class);
                // The row position is sent as a string under "name" and comes back the same way,
                // which is how onActivityResult finds the row to replace.
                intent.putExtra("name", String.valueOf(position));
                intent.putExtra("value", adapter.getItem(position));
                intent.putExtra("display_date", false);
                // 104: 选择时间的请求码
                startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == RESULT_OK
                && requestCode == SelectDateActivity.SelectDateRequestCode) {
            int name = Integer.parseInt(data.getStringExtra("name"));
            // Rejects any position outside the current list.
            if (name > -1 && name < adapter.getCount()) {
                String value = data.getStringExtra("value");
                adapter.updateData(name, value);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
