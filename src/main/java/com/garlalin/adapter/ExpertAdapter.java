/*
 * Feeds a list view with one row per doctor, showing an avatar fetched by Glide and three text
 * fields taken from the entry. setData swaps the whole contents and triggers a redraw, and getView
 * then reads entries by position. Rows are reused through a holder kept in the row's tag, so views
 * are looked up only when a row is first inflated.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.FamousDoctor;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class ExpertAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context c;
    /**
     * The adapter owns this list and setData refills it. It is created in the constructor and
     * never set to null, so getCount works before any data arrives.
     */
    private List<FamousDoctor> datas;

    public ExpertAdapter(Context c) {
        super();
        this.c = c;
        inflater = LayoutInflater.from(c);
        datas = new ArrayList<FamousDoctor>();
    }

    public void setData(List<FamousDoctor> new_datas) {
        // Clearing first means a null argument leaves the list empty rather than keeping the old
        // entries.
        datas.clear();
        if (new_datas != null) {
            datas.addAll(new_datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public FamousDoctor getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after the next setData an id refers to whatever entry then
        // sits at that position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        final FamousDoctor item = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_famous_doctor, null);
            vh = new ViewHolder();
            vh.avatar_img = (CircularImage) convertView.findViewById(R.id.doctor_avatar_img);
            vh.name = (TextView) convertView.findViewById(R.id.doctor_name);
            vh.position = (TextView) convertView.findViewById(R.id.doctor_positon);
            vh.hospital = (TextView) convertView.findViewById(R.id.doctor_hospital);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }

        Glide.with(c).load(item.getAvatar_url()).placeholder(R.drawable.default_image).into(vh.avatar_img);
        vh.name.setText(item.getName());
        vh.position.setText(item.getLevel());
        vh.hospital.setText(item.getHospital());
        return convertView;
    }

    class ViewHolder {
        CircularImage avatar_img;
        TextView name;
        TextView position;
        TextView hospital;
    }
}
