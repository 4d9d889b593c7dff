package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
 * One row per expert conversation: avatar, name with level, last message, time and unread count.
 */
public class ConsultingDoctorAdapter extends BaseAdapter {
    private Context context;
    private List<ExpertInfo> beanList;
    private LayoutInflater layoutInflater;

    public ConsultingDoctorAdapter(Context context) {
        this.context = context;
        beanList = new ArrayList<ExpertInfo>();
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return beanList.size();
    }

    @Override
    public ExpertInfo getItem(int position) {

        // The position is clamped into range instead of failing. On an empty list the clamp yields
        // -1, and get throws IndexOutOfBoundsException.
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
            convertView = layoutInflater.inflate(R.layout.message_item_layout,
                    null);
            viewHolder.mImageView = (CircularImage) convertView
                    .findViewById(R.id.user_avatar);
            viewHolder.tex_name = (TextView) convertView
                    .findViewById(R.id.tex_name);
            viewHolder.tex_time = (TextView) convertView
                    .findViewById(R.id.tex_time);
            viewHolder.tex_talk = (TextView) convertView
                    .findViewById(R.id.tex_talk);
            viewHolder.unread_msg_number = (TextView) convertView
                    .findViewById(R.id.unread_msg_number);
            viewHolder.dortor_level_log = (LinearLayout) convertView
                    .findViewById(R.id.dortor_level_log);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        Glide.with(context).
                load(bean.getAvatar_url())
                .placeholder(R.drawable.default_user_photo)
                .into(viewHolder.mImageView);
        viewHolder.tex_name.setText(
                bean.getName() + "(" + bean.getLevel() + ")");
        // A recommended expert who is neither customer_service nor health_admin gets a default
        // recommendation built from hospital and name when there is no last message yet.
        if ("recommended".equals(bean.getService_type())
                && !"customer_service".equals(bean.getLevel_enum())
                && !"health_admin".equals(bean.getLevel_enum())) {
            String lastmessage;
            if (bean.getLastmessage() == null)
                lastmessage = "向你推荐" + bean.getHospital() + bean.getName() + "医生";
            else
                lastmessage = bean.getLastmessage();
            viewHolder.tex_talk.setText(SmileUtils.getSmiledText(context, lastmessage),
                    TextView.BufferType.SPANNABLE);
        } else {
            // Other experts show an empty line when there is no last message.
            viewHolder.tex_talk.setText(SmileUtils.getSmiledText(context,
                            bean.getLastmessage() == null ? "" : bean.getLastmessage()),
                    TextView.BufferType.SPANNABLE);
        }
        // last_time goes straight into Date, so it is in milliseconds. At 0 or below the time is
        // hidden but keeps its space, so the row layout does not shift.
        if (bean.getLast_time() > 0) {
            viewHolder.tex_time.setText(DateUtils.getTimestampString(new Date(bean.getLast_time())));
            viewHolder.tex_time.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tex_time.setVisibility(View.INVISIBLE);
        }
        // The unread badge is removed entirely when the count is 0.
        if (bean.getUnread() > 0) {
            viewHolder.unread_msg_number.setText("" + bean.getUnread());
            viewHolder.unread_msg_number.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unread_msg_number.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * A null list makes addAll throw NullPointerException after the old contents have already been
     * cleared.
     */
    public void setData(List<ExpertInfo> list) {
        if (beanList == null)
            beanList = new ArrayList<ExpertInfo>();
        else
            beanList.clear();

        beanList.addAll(list);
        notifyDataSetChanged();
    }

    class ViewHolder {
        CircularImage mImageView;
        TextView tex_name;
        TextView tex_time;
        TextView tex_talk;
        TextView unread_msg_number;
        LinearLayout dortor_level_log;

    }

}
