/*
 * Shows the current patient's wellness monitors read from the local WellnessMonitorsDBHelper
 * table, with no network request; the list is loaded into MonitorProgramAdapter once, during init.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.MonitorProgramAdapter;
import com.garlalin.bean.WellnessMonitorsInfo;
import com.garlalin.database.WellnessMonitorsDBHelper;

import java.util.List;

public class MonitorProgramListActivity extends BaseActivity {
    private ListView monitor_list;
    private MonitorProgramAdapter adapter;
    private List<WellnessMonitorsInfo> monitors;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.monitor_list_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText("添加监测");
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        monitor_list = (ListView) findViewById(R.id.monitor_list);
        adapter = new MonitorProgramAdapter(this);
        monitor_list.setAdapter(adapter);
        // monitors is read once when initView runs and kept in the field; nothing in this class
        // reloads it, so later database changes appear only after the activity is created again.
        monitors = WellnessMonitorsDBHelper.getAllWellnessMonitorsList(getPatient_id(), getCurrentActivity());
        adapter.setData(monitors);


    }
}
