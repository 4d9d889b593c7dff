/*
 * Lists live sessions from KnowledgeLiveInfo, each row showing title, play count, date with
 * weekday, a start–end range, a video or voice label with icon, and the doctor's avatar, name,
 * hospital and level. setData replaces and addData appends; both accept null or empty input and
 * then rebind. getView recycles rows through the ViewHolderWill tag and rewrites every field,
 * blanking the doctor texts when there is no doctor, so nothing leaks from a row's earlier
 * session.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.KnowledgeLiveInfo;
import com.garlalin.tool.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeLiveAndWillAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<KnowledgeLiveInfo> datas;

    public KnowledgeLiveAndWillAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.datas = new ArrayList<KnowledgeLiveInfo>();
    }

    public void setData(List<KnowledgeLiveInfo> new_datas) {
        if (datas == null) {
            datas = new ArrayList<KnowledgeLiveInfo>();
        } else {
            datas.clear();
        }

        // Null or empty input just leaves the list cleared.
        if (new_datas != null && new_datas.size() > 0) {
            datas.addAll(new_datas);
        }
        notifyDataSetChanged();
    }

    public void addData(List<KnowledgeLiveInfo> new_datas) {
        if (datas == null) {
            datas = new ArrayList<KnowledgeLiveInfo>();
        }
        // Null or empty input leaves the rows unchanged but still triggers a rebind.
        if (new_datas != null && new_datas.size() > 0) {
            datas.addAll(new_datas);
        }


        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public KnowledgeLiveInfo getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final KnowledgeLiveInfo item = getItem(position);
        ViewHolderWill vh;
        if (convertView == null) {
            // Inflating against parent without attaching applies the parent's layout params to the
            // row root and leaves adding the view to the list view.
            convertView = inflater.inflate(R.layout.knowledge_live_list, parent, false);
            vh = new ViewHolderWill();
            vh.live_title = (TextView) convertView.findViewById(R.id.live_title);
            vh.live_type = (TextView) convertView.findViewById(R.id.live_type);
            vh.live_time_day = (TextView) convertView.findViewById(R.id.live_time_day);
            vh.live_time_hour = (TextView) convertView.findViewById(R.id.live_time_hour);
            vh.doctor_head = (ImageView) convertView.findViewById(R.id.doctor_head);
            vh.live_doctor_name = (TextView) convertView.findViewById(R.id.live_doctor_name);
            vh.doctor_hospital = (TextView) convertView.findViewById(R.id.doctor_hospital);
            vh.live_play_count = (TextView) convertView.findViewById(R.id.live_play_count);
            vh.live_doctor_level = (TextView) convertView.findViewById(R.id.live_doctor_level);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolderWill) convertView.getTag();
        }


        vh.live_title.setText(item.getTitle());
        // The count goes inside the label, so 12 visits shows 已经播放:12次.
        vh.live_play_count.setText("已经播放:" + item.getVisited_count() + "次");

        // The start date is shown followed by its weekday in parentheses, both formatted by
        // DateUtil from the same start_time.
        String day = DateUtil.getYearMonthDay(item.getStart_time()) + "(" + DateUtil.getWeek(item.getStart_time()) + ")";
        vh.live_time_day.setText(day);

        // Both ends use the same month-day-hour-minute format and are joined with a hyphen.
        String start_time = DateUtil.getMonthDayHourMinute(item.getStart_time());
        String end_tiem = DateUtil.getMonthDayHourMinute(item.getEnd_time());
        String hour = start_time + "-" + end_tiem;
        vh.live_time_hour.setText(hour);
        // Only the exact string video selects the video label and icon, and any other type shows
        // the voice ones. getType() must be non-null because equals is called on it.
        if (item.getType().equals("video")) {
            vh.live_type.setText("视频直播");
            Drawable drawable = context.getResources().getDrawable(R.drawable.live_video);
            // setCompoundDrawables draws with the drawable's own bounds, which start empty, so
            // they are set to its minimum size or the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            vh.live_type.setCompoundDrawables(drawable, null, null, null);
        } else {
            vh.live_type.setText("语音直播");
            Drawable drawable = context.getResources().getDrawable(R.drawable.live_voice);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            vh.live_type.setCompoundDrawables(drawable, null, null, null);
        }
        // The tag is read back right after being set, so the check below passes exactly when the
        // avatar URL is non-null.
        vh.doctor_head.setTag(R.id.key_tag_knowledge_live_will, item.getAvatar());
        String head = (String) vh.doctor_head.getTag(R.id.key_tag_knowledge_live_will);
        if (item.getAvatar() != null && item.getAvatar().equals(head)) {
            Glide.with(context).load(item.getAvatar()).placeholder(R.drawable.default_user_photo).into(vh.doctor_head);
        } else {
            // Loading null through Glide replaces any request still pending on this recycled view,
            // so an older avatar can't arrive later; the default photo is then set directly.
            Glide.with(context).load((String) null).placeholder(R.drawable.default_user_photo).into(vh.doctor_head);
            vh.doctor_head.setImageResource(R.drawable.default_user_photo);
        }
        // With no doctor all three texts are cleared, so a recycled row doesn't show the previous
        // session's doctor.
        if (item.getDoctor() != null) {
            vh.live_doctor_name.setText(item.getDoctor().getName());
            vh.doctor_hospital.setText(item.getDoctor().getHospital());
            vh.live_doctor_level.setText(item.getDoctor().getLevel());
        } else {
            vh.live_doctor_name.setText("");
            vh.doctor_hospital.setText("");
            vh.live_doctor_level.setText("");
        }
        return convertView;
    }

    /**
     * One row's child views, looked up once at inflation and stored as the row's tag.
     */
    class ViewHolderWill {
        TextView live_title;
        TextView live_type;
        TextView live_time_day;
        TextView live_time_hour;
        ImageView doctor_head;
        TextView live_doctor_name;
        TextView doctor_hospital;
        TextView live_play_count;
        TextView live_doctor_level;
    }
}
