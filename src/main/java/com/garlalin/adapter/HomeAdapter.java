/*
 * Backs a conversation list in which each row shows one UserMsgSm: avatar, name, last message with
 * emoticons, time, unread count and a send-state icon. setData replaces the rows, addData appends
 * to them and remove drops one; each then calls notifyDataSetChanged so the list view rebinds.
 * getView takes a recycled row's holder from its tag and sets every view it touches, so nothing
 * carries over from the row's earlier item.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.util.DateUtils;
import com.garlalin.R;
import com.garlalin.bean.UserMsgSm;
import com.garlalin.tool.SmileUtils;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater inflater;
    private List<UserMsgSm> data;

    public HomeAdapter(Activity c) {
        this.context = c;
        this.inflater = LayoutInflater.from(context);
        this.data = new ArrayList<UserMsgSm>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public UserMsgSm getItem(int position) {
        // Gives null rather than throwing for a position at or past the end, e.g. position 5 in a
        // 5-item list; a negative position still reaches List.get and throws.
        return data != null && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends after the existing rows, so earlier pages stay; new_data must be non-null because
     * addAll rejects null.
     */
    public void addData(List<UserMsgSm> new_data) {
        if (data == null) {
            data = new ArrayList<UserMsgSm>();
        }
        data.addAll(new_data);

        notifyDataSetChanged();
    }

    /**
     * Refills the same list object instead of replacing it, so getCount and getView read the new
     * rows after the notify.
     */
    public void setData(List<UserMsgSm> new_data) {
        if (data == null) {
            data = new ArrayList<UserMsgSm>();
        } else {
            data.clear();
        }
        data.addAll(new_data);

        notifyDataSetChanged();
    }

    /**
     * The index must be in range or List.remove throws; later rows shift up by one position.
     */
    public void remove(int postion) {
        data.remove(postion);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserMsgSm item = data.get(position);
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            // Inflated with no parent, so the inflater does not apply the row root's layout params
            // from the XML.
            convertView = inflater.inflate(R.layout.home_item_layout, null);
            holder.patient_portrait = (CircularImage) convertView.findViewById(R.id.patient_portrait);
            holder.patient_name = (TextView) convertView.findViewById(R.id.patient_name);
            holder.patient_msg = (TextView) convertView.findViewById(R.id.patient_msg);
            holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            holder.unread_msg_number = (TextView) convertView.findViewById(R.id.unread_msg_number);
            holder.msg_fail_state = (ImageView) convertView.findViewById(R.id.msg_fail_state);
            holder.msg_sending_state = (ImageView) convertView.findViewById(R.id.msg_sending_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A non-blank URL takes priority, and Glide shows default_user_photo until it loads. With
        // no URL, the admin account gets the assistant image, a mass message the group image, and
        // anything else the default photo.
        if (item.getAvatar_url() != null && !item.getAvatar_url().trim().equals("")) {
            Glide.with(context).load(item.getAvatar_url()).placeholder(R.drawable.default_user_photo).into(holder.patient_portrait);
        } else {
            if ("admin".equals(item.getEasemob_account())) {
                holder.patient_portrait.setImageResource(R.drawable.assistant);
            } else if (item.getMsg_type() != null && "mass".equals(item.getMsg_type())) {
                holder.patient_portrait.setImageResource(R.drawable.mass_chat);
            } else {
                holder.patient_portrait.setImageResource(R.drawable.default_user_photo);
            }
        }
        holder.patient_name.setText(item.getName());
        // getSmiledText turns the raw message into styled text, and SPANNABLE keeps those spans in
        // the TextView.
        holder.patient_msg.setText(SmileUtils.getSmiledText(context, item.getLastmessage()),
                TextView.BufferType.SPANNABLE);
        // last_time is in milliseconds, as Date expects. A value of 0 or less hides the field
        // instead of showing the epoch.
        if (item.getLast_time() > 0) {
            holder.msg_time.setText(DateUtils.getTimestampString(new Date(item.getLast_time())));
            holder.msg_time.setVisibility(View.VISIBLE);
        } else {
            holder.msg_time.setVisibility(View.GONE);
        }

        if (item.getUnread() > 0) {
            // Concatenating with an empty string picks setText(CharSequence); a bare int would
            // call setText(int) and be treated as a string resource id. For example, 3 unread
            // shows as 3.
            holder.unread_msg_number.setText("" + item.getUnread());
            holder.unread_msg_number.setVisibility(View.VISIBLE);
        } else {
            holder.unread_msg_number.setVisibility(View.GONE);
        }

        // fail = 1 shows the failure icon and 2 shows the sending icon. For 0 or any other value
        // both are hidden, and every branch sets both icons so a recycled row keeps neither.
        if (item.getFail() == 1) {
            holder.msg_fail_state.setVisibility(View.VISIBLE);
            holder.msg_sending_state.setVisibility(View.GONE);
        } else if (item.getFail() == 2) {
            holder.msg_fail_state.setVisibility(View.GONE);
            holder.msg_sending_state.setVisibility(View.VISIBLE);
        } else if (item.getFail() == 0) {
            holder.msg_fail_state.setVisibility(View.GONE);
            holder.msg_sending_state.setVisibility(View.GONE);
        } else {
            holder.msg_fail_state.setVisibility(View.GONE);
            holder.msg_sending_state.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        public CircularImage patient_portrait;
        public TextView unread_msg_number;
        public TextView patient_name;
        public TextView patient_msg;
        public TextView msg_time;
        public ImageView msg_fail_state;
        public ImageView msg_sending_state;
    }
}
