/*
 * Backs a paged doctor list: setData replaces the entries and addData appends a further batch, and
 * both end with a redraw. Each row shows an avatar loaded by Glide and six text fields copied from
 * the entry. The holder is kept in the row's tag, so a recycled row skips its view lookups and
 * only has its contents rebound.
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

/**
 * 名医问诊
 * */
public class FamousDoctorAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context c;
    /**
     * The adapter owns this list and it is never null; only setData and addData change it.
     */
    private List<FamousDoctor> datas;

    public FamousDoctorAdapter(Context c) {
        super();
        this.c = c;
        this.inflater = LayoutInflater.from(c);
        datas = new ArrayList<FamousDoctor>();
    }

    public void setData(List<FamousDoctor> new_datas) {
        datas.clear();
        if (new_datas != null) {
            datas.addAll(new_datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, so earlier pages stay. A null batch is ignored and causes no
     * redraw.
     */
    public void addData(List<FamousDoctor> new_datas) {
        if (new_datas != null) {
            datas.addAll(new_datas);
            notifyDataSetChanged();
        }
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
        // The id is the position, so after setData the same id may point to a different doctor.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        final FamousDoctor item = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_famous_doctor, null);
            vh = new ViewHolder();
            vh.avatar_img = (CircularImage) convertView.findViewById(R.id.doctor_avatar_img);
            vh.name = (TextView) convertView.findViewById(R.id.doctor_name);
            vh.position = (TextView) convertView.findViewById(R.id.doctor_positon);
            vh.hospital = (TextView) convertView.findViewById(R.id.doctor_hospital);
            vh.department = (TextView) convertView.findViewById(R.id.doctor_department);
            vh.do_well_at = (TextView) convertView.findViewById(R.id.do_well_at);
            vh.identity = (TextView) convertView.findViewById(R.id.doctor_identity);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, including on a recycled row, so nothing from the row's
        // previous entry can remain. Glide shows the default image until the avatar arrives.
        Glide.with(c).load(item.getAvatar_url()).placeholder(R.drawable.default_image).into(vh.avatar_img);
        vh.name.setText(item.getName());
        vh.position.setText(item.getLevel());
        vh.hospital.setText(item.getHospital());
        vh.department.setText(item.getDepartment());
        vh.do_well_at.setText(item.getSpeciality());
        vh.identity.setText(item.getSpecial_title());
        return convertView;
    }

    class ViewHolder {
        CircularImage avatar_img;
        TextView name;
        TextView position;
        TextView hospital;
        TextView department;
        TextView do_well_at;
        TextView identity;
    }
}
