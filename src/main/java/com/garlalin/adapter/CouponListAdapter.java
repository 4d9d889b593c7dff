/*
 * Binds coupons to rows that each show a name and a radio button, and allows at most one coupon to
 * be checked at a time. The selection is kept only in check_id, which holds the bonus_id of the
 * chosen coupon. Each getView call sets every button's state from that id. A tap that checks a
 * different coupon stores its id and redraws the list, so the other rows uncheck. getChecked turns
 * the stored id back into the coupon object.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.CouponInfo;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {
    private Activity context;
    private LayoutInflater inflater;
    /**
     * Bonus id of the selected coupon. With -1, every row is unchecked unless some coupon's
     * bonus_id is also -1.
     */
    private int check_id=-1;
    private List<CouponInfo> data;

    public CouponListAdapter(Activity context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        data = new ArrayList<CouponInfo>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CouponInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Scans the list and returns the first coupon whose bonus_id equals check_id, or null when the
     * list is empty or no id matches.
     */
    public CouponInfo getChecked(){
        if(data!=null&&data.size()>0){
            for(CouponInfo info:data){
                if(check_id==info.getBonus_id())
                    return info;
            }
        }
        return null;
    }

    /**
     * Appends to the rows already held rather than replacing them, then redraws.
     */
    public void addData(List<CouponInfo> datas){
        if(data==null)
            data = new ArrayList<CouponInfo>();
        data.addAll(datas);
        notifyDataSetChanged();
    }

    public int getCheck_id() {
        return check_id;
    }

    /**
     * Only stores the id. Rows already on screen keep their old button state until the list is
     * redrawn.
     */
    public void setCheck_id(int check_id) {
        this.check_id = check_id;
    }

    public class ViewHolder {
        public TextView bonus_name;
        public RadioButton bonus_check;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CouponInfo item = data.get(position);
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.coupon_list_item_layout, null);
            viewHolder.bonus_name = convertView.findViewById(R.id.bonus_name);
            viewHolder.bonus_check = convertView.findViewById(R.id.bonus_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // a recycled view still carries the listener bound to its previous position
        viewHolder.bonus_check.setOnCheckedChangeListener(null);
        if(check_id==data.get(position).getBonus_id()){
            viewHolder.bonus_check.setChecked(true);
        }else{
            viewHolder.bonus_check.setChecked(false);
        }
        // Reacts only when a button becomes checked for a new id. Unchecking never clears
        // check_id, so tapping can switch the selection but not remove it. notifyDataSetChanged
        // makes getView run again and uncheck the previously selected row.
        viewHolder.bonus_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (check_id != data.get(position).getBonus_id() && isChecked) {
                    check_id = data.get(position).getBonus_id();
                    notifyDataSetChanged();
                }
            }
        });
        viewHolder.bonus_name.setText(item.getBonus_name());
        return convertView;
    }
}
