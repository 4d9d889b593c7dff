/*
 * Lists fixed relation names with the caller's current one checked, and returns the chosen name to
 * the caller as "role_name". Picking "其他" (other) opens RelationInputActivity for free-text entry
 * instead, then relays its answer back out.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.FolkRelationAdapter;
import com.garlalin.tool.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FolkRelationActivity extends BaseActivity {

    private ListView folk_list;

    private FolkRelationAdapter adapter;
    
    /**
     * The relation passed in by FolkInfoActivity; it is used to pre-check a row and is forwarded
     * to the free-text screen.
     */
    private String check_role = null;
    
    /**
     * Request code that identifies the free-text input reply in onActivityResult.
     */
    private static final int INPUT_RELATION_REQUEST = 121 + 12;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.folk_relation_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.folk_list);
        setTitleLeftBtn(R.string.back, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        check_role = getIntent().getStringExtra("check_role");
        folk_list = (ListView) findViewById(R.id.relation_list);
        // The listener reads adapter, which is assigned just below; this is fine because a click
        // can only happen after initView finishes.
        folk_list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String check_relation = adapter.getItem(position);

                // Any fixed name is returned at once; only "其他" needs the extra input step.
                if (!"其他".equals(check_relation)) {
                    // Marks the row as checked and then reads the value back through getChecked,
                    // so the returned name is whatever the adapter holds.
                    adapter.setCheck_item(check_relation);
                    Intent intent = new Intent();
                    intent.putExtra("role_name", adapter.getChecked());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(getCurrentActivity(), RelationInputActivity.class);
                    intent.putExtra("check_role", check_role);
                    startActivityForResult(intent, INPUT_RELATION_REQUEST);
                }

            }
        });
        adapter = new FolkRelationAdapter(this);
        folk_list.setAdapter(adapter);
        initData();
    }

    private void initData() {
        List<String> data_list = new ArrayList<String>();
        data_list.add("爸爸");
        data_list.add("妈妈");
        data_list.add("爷爷");
        data_list.add("奶奶");
        data_list.add("丈夫");
        data_list.add("妻子");
        data_list.add("儿子");
        data_list.add("女儿");
        data_list.add("孙子");
        data_list.add("孙女");
        data_list.add("其他");
        if (data_list != null && !data_list.isEmpty()) {
            // The check mark is set before the data so the first render already shows the caller's
            // current relation.
            adapter.setCheck_item(check_role);
            adapter.setData(data_list);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==Activity.RESULT_OK){
            if (requestCode==INPUT_RELATION_REQUEST){
                String role_name = data.getStringExtra("role_name");
                // A RESULT_OK reply with an empty name returns early, leaving this picker open so
                // the user can choose again.
                if (StringUtils.isEmpty(role_name)){
                    return;
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("role_name", role_name);
                    setResult(Activity.RESULT_OK, intent);
                }
            }
        }
        // Every other case closes the picker, including cancelled input; without a prior setResult
        // the caller sees a cancel.
        finish();
    }

}
