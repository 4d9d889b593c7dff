/*
 * Lists bound doctors and advisers as conversation rows. Each row shows an avatar, name with
 * level, last message with emoji spans, the time of the last message and an unread badge. Rows for
 * service_type "recommended" whose level_enum is neither "customer_service" nor "health_admin" get
 * a generated recommendation message when no last message exists. Entries with either of those two
 * level_enums switch the row to the adviser layout; all others use the normal layout. setData
 * replaces the list and refreshes the view.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.util.DateUtils;
import com.garlalin.R;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.tool.SmileUtils;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 绑定的数据列表适配器
 *
 */
public class BindClinicAdapter extends BaseAdapter {

    private List<ExpertInfo> beanList;
    private Context context;
    private LayoutInflater layoutInflater;

    public BindClinicAdapter(Context context) {
        this.context = context;
        this.beanList = new ArrayList<ExpertInfo>();
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return beanList.size();
    }

    /**
     * Pulls out-of-range positions into range. With 5 items, position 7 reads item 4 and -2 reads
     * item 0.
     */
    @Override
    public ExpertInfo getItem(int position) {
        if (position < 0) {
            position = 0;
        } else if (position > getCount() - 1) {
            position = getCount() - 1;
        }
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpertInfo bean = beanList.get(position);
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.bind_clinic_item_layout, null);
            viewHolder.mImageView = (CircularImage) convertView
                    .findViewById(R.id.user_avatar);
            viewHolder.tex_name = (TextView) convertView.findViewById(R.id.tex_name);
            viewHolder.tex_time = (TextView) convertView.findViewById(R.id.tex_time);
            viewHolder.tex_talk = (TextView) convertView.findViewById(R.id.tex_talk);
            viewHolder.unread_msg_number = (TextView) convertView.findViewById(R.id.unread_msg_number);
            viewHolder.dortor_level_log = (LinearLayout) convertView.findViewById(R.id.dortor_level_log);
            viewHolder.normal_layout = (LinearLayout) convertView.findViewById(R.id.normal_layout);
            viewHolder.adviser_layout = (RelativeLayout) convertView.findViewById(R.id.adviser_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context).load(bean.getAvatar_url())
                .placeholder(R.drawable.default_user_photo)
                .into(viewHolder.mImageView);
        // Shows the name with the level in parentheses, for example "Li(Chief)".
        viewHolder.tex_name.setText(bean.getName() + "(" + bean.getLevel() + ")");
        //推荐医生没有最后消息时，自己写上推荐医生的消息
        if("recommended".equals(bean.getService_type())&&
                 !"customer_service".equals(bean.getLevel_enum())&&
                 !"health_admin".equals(bean.getLevel_enum())){
            String lastmessage;
            // A null last message yields a sentence built from the hospital and the doctor's name.
            // An empty string is shown as is.
            if(bean.getLastmessage()==null){
                lastmessage = "向你推荐"+bean.getHospital()+bean.getName()+"医生";
            }else {
                lastmessage = bean.getLastmessage();
            }
            // SmileUtils turns emoji codes in the text into image spans, so the text is set as
            // SPANNABLE.
            viewHolder.tex_talk.setText(SmileUtils.getSmiledText(context, lastmessage), TextView.BufferType.SPANNABLE);
        }else {
            // A null last message is shown as an empty string, so the row never displays "null".
            viewHolder.tex_talk.setText(SmileUtils.getSmiledText(context, bean.getLastmessage() == null ? "" : bean.getLastmessage()), TextView.BufferType.SPANNABLE);
        }
        // last_time is treated as epoch milliseconds. A value of 0 or less hides the time but
        // keeps its space (INVISIBLE), so the row layout does not shift.
        if (bean.getLast_time() > 0) {
            viewHolder.tex_time.setText(DateUtils.getTimestampString(new Date(bean.getLast_time())));
            viewHolder.tex_time.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tex_time.setVisibility(View.INVISIBLE);
        }
        // Unlike the time label, the unread badge is removed from layout (GONE) when the count is
        // 0 or less.
        if (bean.getUnread() > 0) {
            viewHolder.unread_msg_number.setText(bean.getUnread() + "");
            viewHolder.unread_msg_number.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unread_msg_number.setVisibility(View.GONE);
        }

        // Exactly one of the two layouts is visible for each row. This is reset on every bind, so
        // recycled rows never keep the other type's layout.
        if("customer_service".equals(bean.getLevel_enum())||
                "health_admin".equals(bean.getLevel_enum())){
            viewHolder.normal_layout.setVisibility(View.GONE);
            viewHolder.adviser_layout.setVisibility(View.VISIBLE);
        }else {
            viewHolder.normal_layout.setVisibility(View.VISIBLE);
            viewHolder.adviser_layout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 更新数据
     *
     * @param data
     */
    public void setData(List<ExpertInfo> data) {
        if (beanList == null) {
            beanList = new ArrayList<ExpertInfo>();
        } else {
            beanList.clear();
        }
        beanList.addAll(data);
        BindClinicAdapter.this.notifyDataSetChanged();
    }

    class ViewHolder {
        CircularImage mImageView;// 头像
        TextView tex_name;// 名称
        TextView tex_time;// 时间描述
        TextView tex_talk;//谈话描述
        TextView unread_msg_number;// 未读消息数量
        LinearLayout dortor_level_log;//医生等级标头
        LinearLayout normal_layout;//普通医生显示view
        RelativeLayout adviser_layout;//顾问显示view
    }
}
