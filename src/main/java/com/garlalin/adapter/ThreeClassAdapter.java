/*
 * Shows a list of doctor profiles; each row has an avatar, name, level, hospital, department and a
 * speciality line, plus an optional price block and clinic name. setData replaces the entries and
 * addData appends them, and both copy the entries into the adapter's own list. The flags set by
 * setShow and setClinic are read only in getView, so they apply to rows bound after the change.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.FamousDoctor;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class ThreeClassAdapter extends BaseAdapter {
    private Context c;
    private LayoutInflater inflater;
    private List<FamousDoctor> datas;
    /**
     * Off by default, so the price block stays hidden until setShow(true) is called.
     */
    private boolean showPrice=false;
    private boolean showClinic = false;
    public ThreeClassAdapter(Context c) {
        this.c = c;
        inflater = LayoutInflater.from(c);
        datas = new ArrayList<FamousDoctor>();
    }

    /**
     * Clears first, so a null or empty list leaves the adapter empty and still triggers a refresh.
     */
    public void setData(List<FamousDoctor> list) {
        datas.clear();
        if (list != null) {
        	if(list.size()>0){
        		 datas.addAll(list);
        	}
           
        }
        notifyDataSetChanged();
    }
    
    public void setShow(boolean isShowPrice){
    	this.showPrice=isShowPrice;
    }
    
    public void setClinic(boolean isClinic){
    	this.showClinic = isClinic;
    }

    /**
     * Does nothing, not even a refresh, when list is null or empty; otherwise the entries go after
     * the existing ones.
     */
    public void addData(List<FamousDoctor> list) {
        if (list != null) {
        	if(list.size()>0){
        		datas.addAll(list);
                notifyDataSetChanged();
        	}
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FamousDoctor item = getItem(position);
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_three_class, null);
            vh = new ViewHolder();
            vh.avatar_img = (CircularImage) convertView.findViewById(R.id.doctor_avatar_img);
            vh.name = (TextView) convertView.findViewById(R.id.doctor_name);
            vh.position = (TextView) convertView.findViewById(R.id.doctor_positon);
            vh.hospital = (TextView) convertView.findViewById(R.id.doctor_hospital);
            vh.department = (TextView) convertView.findViewById(R.id.doctor_department);
            vh.do_well_at=(TextView)convertView.findViewById(R.id.do_well_at);
            vh.price_layout=(RelativeLayout) convertView.findViewById(R.id.price_layout);
            vh.graphic_consultation_price=(TextView)convertView.findViewById(R.id.graphic_consultation_price);
            vh.graphic_market_price=(TextView)convertView.findViewById(R.id.graphic_market_price);
            vh.clinic_name=(TextView)convertView.findViewById(R.id.clinic_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Glide shows the placeholder drawable while the avatar loads into the reused image view,
        // so a recycled row shows the placeholder rather than the previous doctor's picture until
        // the new one arrives.
        Glide.with(c).load(item.getAvatar_url()).placeholder(R.drawable.default_image).into(vh.avatar_img);
        vh.name.setText(item.getName());
        vh.position.setText(item.getLevel());
        vh.hospital.setText(item.getHospital());
        vh.department.setText(item.getDepartment());
        // When the speciality is empty, the same label prefix is followed by a fixed fallback
        // text, so the line is never blank.
        if (!StringUtils.isEmpty(item.getSpeciality())) {
            vh.do_well_at.setText("擅长: " + item.getSpeciality());
        } else {
            vh.do_well_at.setText("擅长: 尚未填写");
        }
        if(!showPrice){
        	vh.price_layout.setVisibility(View.GONE);
        }else{
        	vh.price_layout.setVisibility(View.VISIBLE);
        	// The int casts drop any fractional part, so a price of 19.9 shows as 19 followed by
        	// the currency unit.
        	vh.graphic_consultation_price.setText((int)item.getIm_price() + "元");
            vh.graphic_market_price.setText((int)item.getIm_market_price()+"元");
            // setFlags replaces every paint flag with strike-through, which also clears
            // anti-aliasing, so the next line turns it back on. The market price shows crossed out
            // beside the consultation price.
            vh.graphic_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	        vh.graphic_market_price.getPaint().setAntiAlias(true);
        }
        
        // The clinic name is visible only when the flag is on and the name is non-empty. Every
        // other case sets it to GONE, so a recycled row never shows another doctor's clinic.
        if(showClinic){
        	vh.clinic_name.setVisibility(View.VISIBLE);
        	if(!StringUtils.isEmpty(item.getClinic_name())){
        		vh.clinic_name.setText(item.getClinic_name());
        	}else{
        		vh.clinic_name.setVisibility(View.GONE);
        	}
        }else{
        	vh.clinic_name.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    class ViewHolder {
        CircularImage avatar_img;
        TextView name;
        TextView position;
        TextView hospital;
        TextView department;
        TextView do_well_at;
        RelativeLayout price_layout;
        TextView graphic_consultation_price;
        TextView graphic_market_price;
        TextView clinic_name;
    }
}
