/*
 * Lets the user pick a province, a city and a district on three linked wheels, and returns the
 * chosen RegionInfo objects to the caller. Each level is read from RegionDBHelper first. When the
 * local list is null or empty, that level is fetched over HTTP instead. Cities are looked up by
 * the selected province's region id, and districts by the selected city's. Each loader preselects
 * the entry whose id matches the id passed in the intent (index 0 if none matches), stores it in
 * the shared selection field and then loads the next level, so loading runs province, then city,
 * then district. Moving a wheel updates the selection fields and reloads the levels below it.
 */
package com.garlalin.activity.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.RegionInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.RegionDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

public class SelectDistrictActivity extends BaseActivity {
    /**
     * Region ids passed in by the caller. They are used only to preselect matching entries and are
     * 0 when the extra is absent.
     */
    private int provinceId;
    private int cityId;
    private int districtId;
    private NumberPicker province_picker, city_picker, district_picker;
    /**
     * Lists backing each wheel. A wheel index is used directly as a position in its list, so these
     * must stay in step with the names on the wheels.
     */
    private List<RegionInfo> provinceData, cityData, districtData;
    /**
     * Current selection at each level, returned on OK. A level that has not loaded yet stays null.
     */
    private RegionInfo province, city, district;
    public static final int SelectDistrictRequestCode = 108;
    /**
     * Names shown on each wheel, built in the same order as the matching list so index i names
     * list entry i.
     */
    private String[] provinceValues, cityValues, districtValues;

    @Override
    protected void setCurrentContentView() {
        this.setContentView(R.layout.select_district_layout);

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        this.setTitleLeftBtn(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // OK returns the three current RegionInfo selections under the keys province, city and
        // district. Any level that has not loaded is put as null.
        this.setTitleBtnRight(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("district", district);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // The ids must be read before initView, because initView starts loading at once and every
        // loader compares entries against them.
        intExtra();
        initView();
    }

    private void intExtra() {
        Intent intent = getIntent();
        provinceId = intent.getIntExtra("province", 0);
        cityId = intent.getIntExtra("city", 0);
        districtId = intent.getIntExtra("district", 0);
    }

    private void initView() {
        province_picker = (NumberPicker) this.findViewById(R.id.province_picker);
        province_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The size check guards against a list that is null or belongs to an older load.
                // Clearing city, district and districtData drops the previous province's lower
                // selections before loadCityList rebuilds them. loadCityList runs even when the
                // guard fails, and then reloads cities for the unchanged province.
                if (provinceData != null && provinceData.size() > newVal) {
                    province = provinceData.get(newVal);
                    city = null;
                    district = null;
                    districtData = null;
                }
                loadCityList();
            }
        });
        city_picker = (NumberPicker) this.findViewById(R.id.city_picker);
        city_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (cityData != null && cityData.size() > newVal) {
                    city = cityData.get(newVal);
                }
                // When the guard above fails, city keeps its previous value, so districts are
                // reloaded for that city.
                if (city != null) {
                    loadDistrictList();
                }
            }
        });
        district_picker = (NumberPicker) this.findViewById(R.id.district_picker);
        district_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The district only changes when the index falls inside the current list;
                // otherwise the old selection is kept.
                if (districtData != null && districtData.size() > newVal) {
                    district = districtData.get(newVal);
                }
            }
        });
        // Loading starts only after all three listeners are attached. setValue on a NumberPicker
        // does not fire the change listener, so each loader sets its selection field and starts
        // the next level itself.
        loadProvinceList();
    }

    private void loadProvinceList() {
        int select_index = 0;
        // Local lookup for the top level with the fixed argument 1. The lower levels pass the
        // parent's region id instead.
        provinceData = RegionDBHelper.getRegionList(1, this);
        if (provinceData != null && provinceData.size() > 0) {
            int length = provinceData.size();
            provinceValues = new String[length];
            // The loop does not break, so if several entries share the wanted id the last one is
            // selected, and no match keeps index 0. Example: ids 11, 12, 13 with provinceId 12
            // give select_index 1.
            for (int i = 0; i < length; i++) {
                provinceValues[i] = provinceData.get(i).getRegion_name();
                if (provinceData.get(i).getRegion_id() == provinceId) {
                    select_index = i;
                }
            }
            // The range 0..length-1 has exactly as many slots as provinceValues, which
            // setDisplayedValues requires.
            province_picker.setMaxValue(length - 1);
            province_picker.setMinValue(0);
            province_picker.setDisplayedValues(provinceValues);
            province_picker.setValue(select_index);
            province_picker.invalidate();
            // The selection is set by hand because the setValue call above does not notify the
            // listener.
            province = provinceData.get(select_index);
            loadCityList();
        } else {
            // No local data, fetch the list from the server
            HttpTask httpTask = new HttpTask(this) {

                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(HttpResult httpResult) {
                    if ((httpResult != null) && (httpResult.getJsonObject() != null)) {
                        JSONObjectProxy jsonObject = httpResult.getJsonObject();
                        int success = jsonObject.getIntOrNull("success");
                        if (success == 0) {
                            JSONArrayPoxy jsonArray = jsonObject.getJSONArrayOrNull("data");
                            if (jsonArray != null) {
                                int select_index = 0;
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the generic element type,
                                // so Gson builds RegionInfo elements rather than maps.
                                provinceData = gson.fromJson(jsonArray.toString(), new TypeToken<List<RegionInfo>>() {
                                }.getType());
                                if (provinceData != null && provinceData.size() > 0) {
                                    int length = provinceData.size();
                                    provinceValues = new String[length];
                                    for (int i = 0; i < length; i++) {
                                        provinceValues[i] = provinceData.get(i).getRegion_name();
                                        if (provinceData.get(i).getRegion_id() == provinceId) {
                                            select_index = i;
                                        }
                                    }
                                    province_picker.setMaxValue(length - 1);
                                    province_picker.setMinValue(0);
                                    province_picker.setDisplayedValues(provinceValues);
                                    province_picker.setValue(select_index);
                                    province_picker.invalidate();
                                    province = provinceData.get(select_index);
                                    loadCityList();
                                }

                            }
                        }
                    }

                }

                @Override
                public void onError(HttpError httpError) {
                    // Only error code 101 shows a toast; every other error is ignored silently.
                    if ((httpError != null) && (httpError.getErrorCode() == 101)) {
                        Toast.makeText(SelectDistrictActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onProgress(int progress, int total) {

                }

            };
            // The request combines a function path with the base URL and asks for a JSON response.
            // onEnd reads that response as a JSONObjectProxy.
            HttpSetting httpSetting = new HttpSetting();
            httpSetting.setFunctionId("/other/getProvinces");
            httpSetting.setUrl("https://api.example");
            httpSetting.setType(ConstHttpProp.TYPE_JSON);
            httpSetting.setHttp_type(2);
            httpTask.executes(httpSetting);
        }
    }

    private void loadCityList() {
        // Without a province there is no parent id to look cities up by, so nothing is loaded.
        if (province != null) {
            int select_index = 0;
            cityData = RegionDBHelper.getRegionList(province.getRegion_id(), this);
            if (cityData != null && cityData.size() > 0) {
                int length = cityData.size();
                cityValues = new String[length];
                for (int i = 0; i < length; i++) {
                    cityValues[i] = cityData.get(i).getRegion_name();
                    if (cityData.get(i).getRegion_id() == cityId) {
                        select_index = i;
                    }
                }
                // The old names are cleared before the range changes, so the previous and possibly
                // shorter array is never indexed with the new, larger range. The new names are set
                // only once the range fits them.
                city_picker.setDisplayedValues(null);
                city_picker.setMaxValue(length - 1);
                city_picker.setMinValue(0);
                city_picker.setDisplayedValues(cityValues);
                city_picker.setValue(select_index);
                city_picker.invalidate();
                city = cityData.get(select_index);
                loadDistrictList();
            } else {
                // Captures the province this request is for. onEnd compares it by reference with
                // the current province and discards the response if the user has moved the
                // province wheel in the meantime.
                final RegionInfo requestProvince = province;
                HttpTask httpTask = new HttpTask(this) {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd(HttpResult httpResult) {
                        // Stale-response check: a list for a province that is no longer selected
                        // would otherwise overwrite the city wheel.
                        if ((requestProvince == province) && (httpResult != null) && (httpResult.getJsonObject() != null)) {
                            JSONObjectProxy jsonObject = httpResult.getJsonObject();
                            int success = jsonObject.getIntOrNull("success");
                            if (success == 0) {
                                JSONArrayPoxy jsonArray = jsonObject.getJSONArrayOrNull("data");
                                if (jsonArray != null) {
                                    int select_index = 0;
                                    Gson gson = new Gson();
                                    cityData = gson.fromJson(jsonArray.toString(), new TypeToken<List<RegionInfo>>() {
                                    }.getType());
                                    if (cityData != null && cityData.size() > 0) {
                                        int length = cityData.size();
                                        cityValues = new String[length];
                                        for (int i = 0; i < length; i++) {
                                            cityValues[i] = cityData.get(i).getRegion_name();
                                            if (cityData.get(i).getRegion_id() == cityId) {
                                                select_index = i;
                                            }
                                        }
                                        city_picker.setDisplayedValues(null);
                                        city_picker.setMaxValue(length - 1);
                                        city_picker.setMinValue(0);
                                        city_picker.setDisplayedValues(cityValues);
                                        city_picker.setValue(select_index);
                                        city_picker.invalidate();
                                        city = cityData.get(select_index);
                                        loadDistrictList();
                                    }

                                }
                            }
                        }

                    }

                    @Override
                    public void onError(HttpError httpError) {
                        if ((httpError != null) && (httpError.getErrorCode() == 101)) {
                            Toast.makeText(SelectDistrictActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onProgress(int progress, int total) {

                    }

                };
                HttpSetting httpSetting = new HttpSetting();
                // The province's region id is appended to the path to choose the city list.
                httpSetting.setFunctionId("/other/getCityList/" + province.getRegion_id());
                httpSetting.setUrl("https://api.example");
                httpSetting.setType(ConstHttpProp.TYPE_JSON);
                httpSetting.setHttp_type(2);
                httpTask.executes(httpSetting);
            }
        }
    }

    private void loadDistrictList() {
        int select_index = 0;
        // city must be non-null here. The loaders call this only right after setting city from a
        // non-empty list, and the city listener checks for null first.
        districtData = RegionDBHelper.getRegionList(city.getRegion_id(), this);
        if (districtData != null && districtData.size() > 0) {
            int length = districtData.size();
            districtValues = new String[length];
            for (int i = 0; i < length; i++) {
                districtValues[i] = districtData.get(i).getRegion_name();
                if (districtData.get(i).getRegion_id() == districtId) {
                    select_index = i;
                }
            }
            // Same clear-then-set order as on the city wheel, because the district count changes
            // from city to city.
            district_picker.setDisplayedValues(null);
            district_picker.setMaxValue(length - 1);
            district_picker.setMinValue(0);
            district_picker.setDisplayedValues(districtValues);
            district_picker.setValue(select_index);
            district_picker.invalidate();
            district = districtData.get(select_index);
        } else {
            // Captured for the same reference check as requestProvince, so a late district list
            // for an earlier city is dropped.
            final RegionInfo requestCity = city;
            HttpTask httpTask = new HttpTask(this) {

                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(HttpResult httpResult) {
                    if ((requestCity == city) && (httpResult != null) && (httpResult.getJsonObject() != null)) {
                        JSONObjectProxy jsonObject = httpResult.getJsonObject();
                        int success = jsonObject.getIntOrNull("success");
                        if (success == 0) {
                            JSONArrayPoxy jsonArray = jsonObject.getJSONArrayOrNull("data");
                            if (jsonArray != null) {
                                int select_index = 0;
                                Gson gson = new Gson();
                                districtData = gson.fromJson(jsonArray.toString(), new TypeToken<List<RegionInfo>>() {
                                }.getType());
                                if (districtData != null && districtData.size() > 0) {
                                    int length = districtData.size();
                                    districtValues = new String[length];
                                    for (int i = 0; i < length; i++) {
                                        districtValues[i] = districtData.get(i).getRegion_name();
                                        if (districtData.get(i).getRegion_id() == districtId) {
                                            select_index = i;
                                        }
                                    }
                                    district_picker.setDisplayedValues(null);
                                    district_picker.setMaxValue(length - 1);
                                    district_picker.setMinValue(0);
                                    district_picker.setDisplayedValues(districtValues);
                                    district_picker.setValue(select_index);
                                    district_picker.invalidate();
                                    district = districtData.get(select_index);
                                }

                            }
                        }
                    }

                }

                @Override
                public void onError(HttpError httpError) {
                    if ((httpError != null) && (httpError.getErrorCode() == 101)) {
                        Toast.makeText(SelectDistrictActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onProgress(int progress, int total) {

                }

            };
            HttpSetting httpSetting = new HttpSetting();
            // The city's region id is appended to the path to choose its district list.
            httpSetting.setFunctionId("/other/getRegionList/" + city.getRegion_id());
            httpSetting.setUrl("https://api.example");
            httpSetting.setType(ConstHttpProp.TYPE_JSON);
            httpSetting.setHttp_type(2);
            httpTask.executes(httpSetting);
        }
    }

}
