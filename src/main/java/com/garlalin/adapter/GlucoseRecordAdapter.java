/*
 * Shows a list of glucose readings and sends a reading's confirmation to the server. setItemData
 * replaces the shared data list and addData appends to it, each followed by notifyDataSetChanged.
 * getView colours each row by level, turns the numeric type and source codes into labels, and
 * formats the time with the shared date pattern. confirmGlucose posts the record's confirmed flag.
 * When the reply carries success 0 and a data object, it parses that object into a
 * GlucoseTipMessage and passes it to showTip, which shows it in a custom dialog.
 */
package com.garlalin.adapter;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.R;
import android.app.Activity;
import com.garlalin.bean.GlucoseRecord;
import com.garlalin.bean.GlucoseTipMessage;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlucoseRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity context;
    private List<GlucoseRecord> data;
    /**
     * Pattern handed to each record's getTimeStamp; one instance is shared by all rows.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public GlucoseRecordAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        data = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public GlucoseRecord getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes by position and refreshes; position must be within 0 to getCount() - 1.
     */
    public void remove(int position) {
        this.data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, and the null check recreates the list if it was ever
     * nulled. A null infos list throws from addAll.
     */
    public void addData(List<GlucoseRecord> infos) {
        if (this.data == null) {
            this.data = new ArrayList<GlucoseRecord>();
        }

        this.data.addAll(infos);
        notifyDataSetChanged();
    }

    /**
     * Same as addData but clears the list first, so the rows end up in exactly the order of datas.
     */
    public void setItemData(List<GlucoseRecord> datas) {

        if (this.data == null) {
            this.data = new ArrayList<GlucoseRecord>();
        } else {
            this.data.clear();
        }
        this.data.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GlucoseRecord item = data.get(position);
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.glucose_record_item_layout, null);
            holder.glucose_value_layout = (LinearLayout) convertView.findViewById(R.id.glucose_value_layout);
            holder.glucose_value = (TextView) convertView.findViewById(R.id.glucose_value);
            holder.glucose_point = (TextView) convertView.findViewById(R.id.glucose_point);
            holder.glucose_date = (TextView) convertView.findViewById(R.id.glucose_date);
            holder.glucose_source = (TextView) convertView.findViewById(R.id.glucose_source);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Level 3 is the normal band: anything above uses the high circle and anything below uses
        // the low circle. For example, level 5 draws high and level 1 draws low.
        int bg_drawable_id;
        if(item.getLevel()>3){
            bg_drawable_id = R.drawable.high_level_circle;
        }else if(item.getLevel()<3){
            bg_drawable_id = R.drawable.low_level_circle;
        }else{
            bg_drawable_id = R.drawable.normal_level_circle;
        }
        holder.glucose_value_layout.setBackgroundResource(bg_drawable_id);
        // Joining the value with an empty string turns it into text, so setText never treats a
        // number as a resource id.
        holder.glucose_value.setText(item.getValue() + "");
        glucosePoint(holder, convertType(item.getType()));
        holder.glucose_date.setText(item.getTimeStamp(sdf));
        glucoseSource(holder, item.getSource());
        return convertView;
    }

    /**
     * Public and static, since it needs only the holder and no adapter state.
     */
    public static void glucosePoint(ViewHolder holder, String str) {
        holder.glucose_point.setText(str);
    }

    /**
     * Codes 0 to 8 map to meal-time labels and 9 maps to an empty label. Any other value,
     * including negatives, gets the random-time label.
     */
    private String convertType(int type) {
        String s;
        switch (type) {
            case 0:
                s = "空腹";
                break;
            case 1:
                s = "早餐后";
                break;
            case 2:
                s = "午餐前";
                break;
            case 3:
                s = "午餐后";
                break;
            case 4:
                s = "晚餐前";
                break;
            case 5:
                s = "晚餐后";
                break;
            case 6:
                s = "睡前";
                break;
            case 7:
                s = "凌晨";
                break;
            case 8:
                s = "夜间";
                break;
            case 9:
                s = "";
                break;
            default:
                s = "随机";
        }
        return s;
    }

    /**
     * Code 1 shows the manual-entry label with the grey edit icon, while 0 and every other value
     * show the device-sync label with the auto icon. setBounds is required because
     * setCompoundDrawables draws nothing for a drawable without bounds.
     */
    private void glucoseSource(ViewHolder holder, int source) {
        switch (source) {
            case 0:
                holder.glucose_source.setText("设备同步");
                Drawable drawable1 = context.getResources().getDrawable(R.drawable.icon_auto);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                holder.glucose_source.setCompoundDrawables(drawable1, null, null, null);
                break;
            case 1:
                holder.glucose_source.setText("手动输入");
                Drawable drawable2 = context.getResources().getDrawable(R.drawable.edit_icon_gray);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                holder.glucose_source.setCompoundDrawables(drawable2, null, null, null);
                break;
            default:
                holder.glucose_source.setText("设备同步");
                Drawable drawable3= context.getResources().getDrawable(R.drawable.icon_auto);
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                holder.glucose_source.setCompoundDrawables(drawable3, null, null, null);
                break;
        }
    }

    /**
     * Caches the five row views looked up at inflation; it is stored as the row's tag and reused
     * along with convertView.
     */
    public class ViewHolder {
        public LinearLayout glucose_value_layout;
        public TextView glucose_value;
        public TextView glucose_point;
        public TextView glucose_date;
        public TextView glucose_source;
    }

    /**
     * 确定血糖数据
     */
    public void confirmGlucose(GlucoseRecord glucoseRecord) {
        // The body is {"record": {"confirmed": ...}}. A JSONException is only printed, and the
        // request is still sent with whatever was built.
        JSONObject mainjsonobject = new JSONObject();
        JSONObject subjsonobject = new JSONObject();
        try {
            subjsonobject.put("confirmed",glucoseRecord.getConfirmed());
            mainjsonobject.put("record",subjsonobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only onEnd acts. Errors and progress are ignored, so a failed request gives the user no
        // feedback.
        HttpTask ht = new HttpTask(context) {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult result) {
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy proxy = result.getJsonObject();
                    // The tip appears only when success is 0 and a data object is present; any
                    // other reply is dropped silently.
                    int success = proxy.getIntOrNull("success");
                    if (success == 0) {
                        JSONObjectProxy proxy2 = proxy.getJSONObjectOrNull("data");
                        if (proxy2 != null) {
                            GlucoseTipMessage tipMessage = null;
                            Gson gson = new Gson();
                            // Gson builds the tip from the JSON text of the data object.
                            tipMessage = gson.fromJson(proxy2.toString(), new TypeToken<GlucoseTipMessage>() {}.getType());
                            if (tipMessage != null) {
                                showTip(tipMessage);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(HttpError error) {

            }

            @Override
            public void onProgress(int progress, int max) {

            }
        };
        // Runs without the progress bar. The record id is appended to the records path, and the
        // body is sent as JSON with request type 3.
        ht.setShow_progressbar(false);
        HttpSetting hts = new HttpSetting();
        hts.setFunctionId("/records/"+glucoseRecord.getId());
        hts.setUrl("https://api.health-service.example/api/v4/");
        hts.setType(ConstHttpProp.TYPE_JSON);
        hts.setJsonParams(mainjsonobject.toString());
        hts.setHttp_type(3);
        ht.executes(hts);
    }

    private void showTip(GlucoseTipMessage tipMessage) {
        final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(context).create();
        // show() comes before setContentView because showing an AlertDialog installs its default
        // layout, which would replace a layout set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.glucose_confirm_dialog_layout);
        TextView tip_title = (TextView)window.findViewById(R.id.tip_title);
        tip_title.setText(tipMessage.getTitle());
        // Uses the same level bands as the list rows: above 3 gets the high colour, below 3 the
        // low colour, and exactly 3 the normal colour.
        if(tipMessage.getLevel()>3){
            tip_title.setTextColor(context.getResources().getColor(R.color.high_level_color));
        }else if(tipMessage.getLevel()<3){
            tip_title.setTextColor(context.getResources().getColor(R.color.low_level_color));
        }else{
            tip_title.setTextColor(context.getResources().getColor(R.color.normal_level_color));
        }
        TextView tip_point = (TextView)window.findViewById(R.id.tip_point);
        // Builds the points text around the number from getPoint.
        tip_point.setText("获得"+tipMessage.getPoint()+"积分");
        TextView tip_suggestion = (TextView)window.findViewById(R.id.tip_suggestion);
        tip_suggestion.setText(tipMessage.getSuggestion());
        Button got_it = (Button)window.findViewById(R.id.got_it);
        got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dlg is declared final so this anonymous listener can capture it and close the
                // dialog.
                dlg.dismiss();
            }
        });
    }
}
