/*
 * Shows payment methods as rows with a radio button each and keeps one selection across rows in
 * check_id, the pay_id of the chosen method. Checking a row stores its pay_id and notifies the
 * list, so every row rebinds and is unchecked unless its pay_id matches. getChecked then finds the
 * selected PaymentInfo. Callers fill the list with setData or addData and can preset the choice
 * with setCheck_id.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.PaymentInfo;

import java.util.ArrayList;
import java.util.List;

public class PaymentListAdapter extends BaseAdapter {
    private Activity context;
    private List<PaymentInfo> data;
    private LayoutInflater inflater;
    /**
     * -1 means no method is chosen; getChecked returns null until this holds a pay_id that is
     * present in the list.
     */
    private int check_id = -1;

    public PaymentListAdapter(Activity c) {
        this.context = c;
        this.inflater = LayoutInflater.from(c);
        this.data = new ArrayList<PaymentInfo>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PaymentInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Linear search by pay_id that returns the first match, or null for an empty list or an id not
     * in it.
     */
    public PaymentInfo getChecked() {
        if (data != null && data.size() > 0) {
            for (PaymentInfo info : data) {
                if (check_id == info.getPay_id()) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * infos must not be null, because addAll is called without a check; the view is notified even
     * when the list is empty.
     */
    public void addData(List<PaymentInfo> infos) {
        if (data == null) {
            data = new ArrayList<PaymentInfo>();
        }
        data.addAll(infos);
        notifyDataSetChanged();
    }

    /**
     * check_id is kept, so a selection survives a refresh as long as the new list contains that
     * pay_id.
     */
    public void setData(List<PaymentInfo> infos) {
        if (data == null) {
            data = new ArrayList<PaymentInfo>();
        }
        data.clear();
        data.addAll(infos);
        notifyDataSetChanged();
    }

    public int getCheck_id() {
        return check_id;
    }

    public void setCheck_id(int check_id) {
        this.check_id = check_id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final PaymentInfo item = data.get(position);
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pay_list_item_layout, null);
            holder.pay_name = (TextView) convertView.findViewById(R.id.pay_name);
            holder.pay_check = (RadioButton) convertView.findViewById(R.id.pay_check);
            final ViewHolder finalViewHolder = holder;
            // The rows hold separate radio buttons rather than one group, so exclusivity comes
            // from changing check_id and rebinding every row through notifyDataSetChanged. Only a
            // check that changes check_id reacts, which keeps the setChecked calls made while
            // binding from triggering another rebind.
            holder.pay_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PaymentInfo info = (PaymentInfo) finalViewHolder.pay_check.getTag();
                    if (check_id != info.getPay_id()) {
                        if (isChecked) {
                            check_id = info.getPay_id();
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Must run before setChecked below, because setChecked fires the listener, which reads the
        // row's item from this tag.
        holder.pay_check.setTag(item);
        if (check_id == item.getPay_id()) {
            holder.pay_check.setChecked(true);
        } else {
            holder.pay_check.setChecked(false);
        }
        // setCompoundDrawables draws with the drawable's bounds, so they are set to its minimum
        // size first; an unknown pay code clears the icon so a recycled row does not keep the
        // previous one.
        if ("alipay".equals(item.getPay_code())) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.zhifubao_pay);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.pay_name.setCompoundDrawables(drawable, null, null, null);
        } else if ("syl".equals(item.getPay_code())) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.yinlian_pay);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.pay_name.setCompoundDrawables(drawable, null, null, null);
        } else if ("wechatpay".equals(item.getPay_code())) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.weixin_pay);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.pay_name.setCompoundDrawables(drawable, null, null, null);
        } else {
            holder.pay_name.setCompoundDrawables(null, null, null, null);
        }
        holder.pay_name.setText(item.getPay_name());
        return convertView;
    }

    public class ViewHolder {
        public TextView pay_name;
        public RadioButton pay_check;

    }
}
