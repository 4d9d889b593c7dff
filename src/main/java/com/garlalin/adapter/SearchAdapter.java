/*
 * Shows doctor search results, each row with an avatar plus name, clinic and hospital text, each
 * passed through StringUtils.setStytle with em tag markers and a colour. setData replaces the
 * results and records the result type, addData appends another page, and both redraw the list.
 * getView fetches the item through a clamped getItem and hands it to GenerateChildTagView, which
 * inflates or reuses a row and binds it.
 */
package com.garlalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.DoctorSearchInfo;
import com.garlalin.bean.Search;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Search> search_data;
    /**
     * Set by setData from the response, or to an empty string when the response or its type is
     * missing.
     */
    private String type;
    BaseActivity context;
    DoctorSearchInfo patients;

    public SearchAdapter(BaseActivity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        search_data = new ArrayList<Search>();
    }

    @Override
    public int getCount() {
        return search_data.size();
    }

    @Override
    public Search getItem(int position) {
        // Positions outside the list are clamped instead of throwing: with 3 items, position 5
        // returns item 2 and -1 returns item 0; with no items an empty Search is returned.
        Search search;
        if (search_data.size() > 0) {
            if (position >= search_data.size()) {
                position = search_data.size() - 1;
            } else if (position < 0) {
                position = 0;
            }
            search = search_data.get(position);
        } else {
            search = new Search();
        }
        return search;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addData(DoctorSearchInfo patients) {
        // Appends without clearing, for loading further pages; patients must not be null here, and
        // the stored type is left unchanged.
        if (patients.getItems() != null && patients.getItems().size() > 0) {
            search_data.addAll(patients.getItems());
        }
        this.notifyDataSetChanged();
    }

    public void setData(DoctorSearchInfo patients) {
        // Clears first, so a null or empty response leaves an empty list instead of the old
        // results.
        search_data.clear();
        if (patients != null && patients.getType() != null) {
            this.type = patients.getType();
        } else {
            this.type = "";
        }
        if (patients != null && patients.getItems() != null && patients.getItems().size() > 0) {
            search_data.addAll(patients.getItems());
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Search childItem = getItem(position);
        return GenerateChildTagView(convertView, parent, childItem);
    }

    public View GenerateChildTagView(View convertView, ViewGroup parent, Search childItem) {
        // A fresh holder is created on each call but is replaced by the tagged holder when a
        // recycled row is passed in.
        TagViewHolder holder = new TagViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_item_tag_layout, null);
            holder.doctor_portrait = (CircularImage) convertView.findViewById(R.id.doctor_portrait);
            holder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
            holder.clinic_name = (TextView) convertView.findViewById(R.id.clinic_name);
            holder.hospital_name = (TextView) convertView.findViewById(R.id.hospital_name);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }
        // Glide shows the default user photo until the avatar loads.
        Glide.with(context).load(childItem.getAvatar()).placeholder(R.drawable.default_user_photo).into(holder.doctor_portrait);
        // Each field is styled with the em open and close markers and the hint text colour before
        // it is shown.
        holder.doctor_name.setText(StringUtils.setStytle(context, childItem.getName(), R.color.hint_text_color, "<em>", "</em>"));
        holder.clinic_name.setText(StringUtils.setStytle(context, childItem.getClinic_name(), R.color.hint_text_color, "<em>", "</em>"));
        holder.hospital_name.setText(StringUtils.setStytle(context, childItem.getHospital(), R.color.hint_text_color, "<em>", "</em>"));
        return convertView;
    }

    public class TagViewHolder {
        public CircularImage doctor_portrait;
        public TextView doctor_name, clinic_name, hospital_name;
    }

}
