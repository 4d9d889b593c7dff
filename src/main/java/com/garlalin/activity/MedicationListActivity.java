/*
 * Lists the sub-types of one medicine type and routes the user onward from them. init reads
 * drug_type, form_type and title from the launching intent, starts the sub-type request and builds
 * the list; the response's string array is appended to the adapter. Choosing a row opens
 * DrugListActivity for a result, and when that returns a "drug" parcelable this screen relays it
 * to its own caller with RESULT_OK and closes. The search button passes drug_type on to its
 * screen, and the manual-input link passes form_type.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.StringAdapter;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

public class MedicationListActivity extends BaseActivity {
    private String drug_type;
    private ListView drug_list;
    private TextView manual_input;
    private StringAdapter adapter;
    private List<String> list;
    private String form_type;
    private String title;
    protected static final int MedicationListRequestCode = 142;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.medication_list_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        drug_type = getIntent().getStringExtra("drug_type");
        form_type = getIntent().getStringExtra("form_type");
        title = getIntent().getStringExtra("title");
        setTitleText(title);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleBtnRight(R.string.search, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getCurrentActivity(), SearchActivity.class);
                intent.putExtra("medicine_type", drug_type);
                startActivity(intent);
            }
        });
        // loadData runs before initView creates adapter, and onEnd writes to adapter, so the
        // response callback must not arrive until init has returned.
        loadData();
        initView();
    }

    private void initView() {
        drug_list = (ListView) findViewById(R.id.drug_list);
        manual_input = (TextView) findViewById(R.id.manual_input);
        manual_input.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(), MedicationInputActivity.class);
                intent.putExtra("form_type", form_type);
                startActivity(intent);
            }
        });
        adapter = new StringAdapter(this, R.layout.drug_name_layout);
        drug_list.setAdapter(adapter);
        drug_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(MedicationListActivity.this, DrugListActivity.class);
                // The tapped row's text, trimmed, becomes the sub_type filter for the drug list.
                intent.putExtra("sub_type", adapter.getItem(position).trim());
                intent.putExtra("form_type", form_type);
                intent.putExtra("medicine_type", drug_type);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked, so any returned intent holding a non-null
        // "drug" closes this screen and passes that drug back.
        if (data != null && data.getParcelableExtra("drug") != null) {
            Intent intent = new Intent();
            // The cast picks the putExtra(String, Parcelable) overload for the generic
            // getParcelableExtra result.
            intent.putExtra("drug", (Parcelable) data.getParcelableExtra("drug"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void loadData() {
        HttpTask task = new HttpTask(MedicationListActivity.this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int count, int current) {

            }

            @Override
            public void onError(HttpError error) {
                // Only error code 101 shows the network toast; other errors leave the list empty
                // with no message.
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEnd(HttpResult result) {
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy jsonObject = result.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    // The data array is read only when "success" is 0.
                    if (success == 0) {
                        JSONArrayPoxy array = jsonObject.getJSONArrayOrNull("data");
                        if (array != null) {
                            Gson gson = new Gson();
                            // Gson parses the array as plain strings, so ["A","B"] gives two rows.
                            list = gson.fromJson(array.toString(), new TypeToken<List<String>>() {
                            }.getType());

                            // An empty array adds nothing, so the list stays empty and only manual
                            // input remains.
                            if (list != null && list.size() > 0) {
                                adapter.addData(list);
                            }
                        }
                    }
                }

            }
        };
        task.setShow_progressbar(true);
        HttpSetting setting = new HttpSetting();
        // drug_type is appended without encoding; a missing extra puts the text "null" in the
        // query.
        String url = "/medicines/sub_types?medicine_type=" + drug_type;
        setting.setFunctionId(url);
        setting.setUrl("https://api.server.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        task.executes(setting);
    }
}
