/*
 * Shows a list of user comments, each with the author, the post time, a rank icon, up to six
 * attached images and an optional reply. getView inflates comment_item_layout once per recycled
 * view and caches its children in a ViewHolder tag. It then sets every part of the row on each
 * bind, because a reused row may still carry another comment's state. Image URLs arrive as one
 * comma-separated string, and each image shown gets a MyOnClickListener that opens ShowBigImage
 * with its URL. Post and reply times are stored as seconds and formatted with the same pattern,
 * and the last row hides its divider.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.activity.tool.ShowBigImage;
import com.garlalin.bean.CommentInfo;
import com.garlalin.tool.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Backing list read by getCount, getItem and getView; addData and setData change it in place
     * and then notify the list.
     */
    private List<CommentInfo> data;

    private Context context;

    /**
     * Starts empty, so the list shows nothing until addData or setData supplies comments.
     */
    public CommentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        data = new ArrayList<CommentInfo>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is replaced.
        return position;
    }

    /**
     * Appends comments after the current ones. A null or empty list is ignored and no redraw is
     * requested.
     */
    public void addData(List<CommentInfo> data) {
        if (this.data == null) {
            this.data = new ArrayList<CommentInfo>();
        }
        if (data != null && data.size() > 0) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all comments. Unlike addData it always clears and redraws, so passing null or an
     * empty list leaves the list empty.
     */
    public void setData(List<CommentInfo> data) {
        if (this.data == null) {
            this.data = new ArrayList<CommentInfo>();
        } else {
            this.data.clear();
        }
        if (data != null && data.size() > 0) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommentInfo item = data.get(position);
        ViewHolder holder = new ViewHolder();
        // The layout is inflated and its children looked up only for a new view; a reused view
        // brings its holder back through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_item_layout, null);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
            holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
            holder.comment_rank = (ImageView) convertView.findViewById(R.id.comment_rank);
            holder.reply_content = (TextView) convertView.findViewById(R.id.reply_content);
            holder.reply_time = (TextView) convertView.findViewById(R.id.reply_time);
            holder.reply_layout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
            holder.divider_view = convertView.findViewById(R.id.divider_view);
            holder.case_img_1 = (ImageView) convertView.findViewById(R.id.case_img_1);
            holder.case_img_2 = (ImageView) convertView.findViewById(R.id.case_img_2);
            holder.case_img_3 = (ImageView) convertView.findViewById(R.id.case_img_3);
            holder.case_img_4 = (ImageView) convertView.findViewById(R.id.case_img_4);
            holder.case_img_5 = (ImageView) convertView.findViewById(R.id.case_img_5);
            holder.case_img_6 = (ImageView) convertView.findViewById(R.id.case_img_6);
            holder.case_img_layout_1 = (LinearLayout) convertView.findViewById(R.id.case_img_layout_1);
            holder.case_img_layout_2 = (LinearLayout) convertView.findViewById(R.id.case_img_layout_2);
            holder.case_img_layout_3 = (LinearLayout) convertView.findViewById(R.id.case_img_layout_3);
            holder.case_img_layout_4 = (LinearLayout) convertView.findViewById(R.id.case_img_layout_4);
            holder.case_img_layout_5 = (LinearLayout) convertView.findViewById(R.id.case_img_layout_5);
            holder.case_img_layout_6 = (LinearLayout) convertView.findViewById(R.id.case_img_layout_6);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Created on each call and reused below for the reply time. SimpleDateFormat formats in
        // the device's default time zone with a 24-hour clock.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // add_time is in seconds and is multiplied by 1000L to get milliseconds in long
        // arithmetic. For example, 1,500,000,000 s becomes 1,500,000,000,000 ms, a value far
        // beyond the int range.
        String comment_time = df.format(new Date(item.getAdd_time() * 1000L));
        String user_name = item.getUser_name();
        // A null name falls back to a fixed placeholder name; an empty name is shown as it is.
        if (user_name != null) {
            holder.user_name.setText(user_name);
        } else {
            holder.user_name.setText("无名氏");
        }
        holder.comment_time.setText(comment_time);
        holder.comment_content.setText(item.getContent());
        // Ranks 5, 3 and 1 are mapped to the satisfied, general and unsatisfied flower icons.
        if (5 == item.getComment_rank()) {
            holder.comment_rank.setImageDrawable(context.getResources().getDrawable(R.drawable.flower_satisfied));
        } else if (3 == item.getComment_rank()) {
            holder.comment_rank.setImageDrawable(context.getResources().getDrawable(R.drawable.flower_general));
        } else if (1 == item.getComment_rank()) {
            holder.comment_rank.setImageDrawable(context.getResources().getDrawable(R.drawable.flower_unsatisfied));
        }

        String comment_image = item.getComment_images();
        if (!StringUtils.isEmpty(comment_image)) {
            // split drops trailing empty pieces, so "a,b," yields two URLs, not three; the
            // resulting length picks the branch below.
            String[] comment_imgs = comment_image.split(",");
            // Slots 1 to 3 and 4 to 6 form two groups. With three or fewer images, slots 4 to 6
            // are GONE, and unused slots among 1 to 3 are INVISIBLE so the filled ones keep their
            // size. For example, two images show slots 1 and 2, leave slot 3 INVISIBLE and make 4
            // to 6 GONE.
            if (comment_imgs.length == 1) {
                Glide.with(context).load(comment_imgs[0]).placeholder(R.drawable.no_img_square).into(holder.case_img_1);
                holder.case_img_layout_1.setVisibility(View.VISIBLE);
                // The click goes on the slot's layout rather than the image, and a new listener
                // made on each bind carries this row's URL for that slot.
                holder.case_img_layout_1.setOnClickListener(new MyOnClickListener(context, comment_imgs[0]));
                holder.case_img_layout_2.setVisibility(View.INVISIBLE);
                holder.case_img_layout_3.setVisibility(View.INVISIBLE);
                holder.case_img_layout_4.setVisibility(View.GONE);
                holder.case_img_layout_5.setVisibility(View.GONE);
                holder.case_img_layout_6.setVisibility(View.GONE);
            } else if (comment_imgs.length == 2) {
                Glide.with(context).load(comment_imgs[0]).placeholder(R.drawable.no_img_square).into(holder.case_img_1);
                holder.case_img_layout_1.setVisibility(View.VISIBLE);
                holder.case_img_layout_1.setOnClickListener(new MyOnClickListener(context, comment_imgs[0]));
                Glide.with(context).load(comment_imgs[1]).placeholder(R.drawable.no_img_square).into(holder.case_img_2);
                holder.case_img_layout_2.setVisibility(View.VISIBLE);
                holder.case_img_layout_2.setOnClickListener(new MyOnClickListener(context, comment_imgs[1]));
                holder.case_img_layout_3.setVisibility(View.INVISIBLE);
                holder.case_img_layout_4.setVisibility(View.GONE);
                holder.case_img_layout_5.setVisibility(View.GONE);
                holder.case_img_layout_6.setVisibility(View.GONE);
            } else if (comment_imgs.length == 3) {
                Glide.with(context).load(comment_imgs[0]).placeholder(R.drawable.no_img_square).into(holder.case_img_1);
                holder.case_img_layout_1.setVisibility(View.VISIBLE);
                holder.case_img_layout_1.setOnClickListener(new MyOnClickListener(context, comment_imgs[0]));
                Glide.with(context).load(comment_imgs[1]).placeholder(R.drawable.no_img_square).into(holder.case_img_2);
                holder.case_img_layout_2.setVisibility(View.VISIBLE);
                holder.case_img_layout_2.setOnClickListener(new MyOnClickListener(context, comment_imgs[1]));
                Glide.with(context).load(comment_imgs[2]).placeholder(R.drawable.no_img_square).into(holder.case_img_3);
                holder.case_img_layout_3.setVisibility(View.VISIBLE);
                holder.case_img_layout_3.setOnClickListener(new MyOnClickListener(context, comment_imgs[2]));
                holder.case_img_layout_4.setVisibility(View.GONE);
                holder.case_img_layout_5.setVisibility(View.GONE);
                holder.case_img_layout_6.setVisibility(View.GONE);
            } else if (comment_imgs.length == 4) {
                Glide.with(context).load(comment_imgs[0]).placeholder(R.drawable.no_img_square).into(holder.case_img_1);
                holder.case_img_layout_1.setVisibility(View.VISIBLE);
                holder.case_img_layout_1.setOnClickListener(new MyOnClickListener(context, comment_imgs[0]));
                Glide.with(context).load(comment_imgs[1]).placeholder(R.drawable.no_img_square).into(holder.case_img_2);
                holder.case_img_layout_2.setVisibility(View.VISIBLE);
                holder.case_img_layout_2.setOnClickListener(new MyOnClickListener(context, comment_imgs[1]));
                Glide.with(context).load(comment_imgs[2]).placeholder(R.drawable.no_img_square).into(holder.case_img_3);
                holder.case_img_layout_3.setVisibility(View.VISIBLE);
                holder.case_img_layout_3.setOnClickListener(new MyOnClickListener(context, comment_imgs[2]));
                Glide.with(context).load(comment_imgs[3]).placeholder(R.drawable.no_img_square).into(holder.case_img_4);
                holder.case_img_layout_4.setVisibility(View.VISIBLE);
                holder.case_img_layout_4.setOnClickListener(new MyOnClickListener(context, comment_imgs[3]));
                holder.case_img_layout_5.setVisibility(View.INVISIBLE);
                holder.case_img_layout_6.setVisibility(View.INVISIBLE);
            } else if (comment_imgs.length == 5) {
                Glide.with(context).load(comment_imgs[0]).placeholder(R.drawable.no_img_square).into(holder.case_img_1);
                holder.case_img_layout_1.setVisibility(View.VISIBLE);
                holder.case_img_layout_1.setOnClickListener(new MyOnClickListener(context, comment_imgs[0]));
                Glide.with(context).load(comment_imgs[1]).placeholder(R.drawable.no_img_square).into(holder.case_img_2);
                holder.case_img_layout_2.setVisibility(View.VISIBLE);
                holder.case_img_layout_2.setOnClickListener(new MyOnClickListener(context, comment_imgs[1]));
                Glide.with(context).load(comment_imgs[2]).placeholder(R.drawable.no_img_square).into(holder.case_img_3);
                holder.case_img_layout_3.setVisibility(View.VISIBLE);
                holder.case_img_layout_3.setOnClickListener(new MyOnClickListener(context, comment_imgs[2]));
                Glide.with(context).load(comment_imgs[3]).placeholder(R.drawable.no_img_square).into(holder.case_img_4);
                holder.case_img_layout_4.setVisibility(View.VISIBLE);
                holder.case_img_layout_4.setOnClickListener(new MyOnClickListener(context, comment_imgs[3]));
                Glide.with(context).load(comment_imgs[4]).placeholder(R.drawable.no_img_square).into(holder.case_img_5);
                holder.case_img_layout_5.setVisibility(View.VISIBLE);
                holder.case_img_layout_5.setOnClickListener(new MyOnClickListener(context, comment_imgs[4]));
                holder.case_img_layout_6.setVisibility(View.INVISIBLE);
            } else if (comment_imgs.length == 6) {
                Glide.with(context).load(comment_imgs[0]).placeholder(R.drawable.no_img_square).into(holder.case_img_1);
                holder.case_img_layout_1.setVisibility(View.VISIBLE);
                holder.case_img_layout_1.setOnClickListener(new MyOnClickListener(context, comment_imgs[0]));
                Glide.with(context).load(comment_imgs[1]).placeholder(R.drawable.no_img_square).into(holder.case_img_2);
                holder.case_img_layout_2.setVisibility(View.VISIBLE);
                holder.case_img_layout_2.setOnClickListener(new MyOnClickListener(context, comment_imgs[1]));
                Glide.with(context).load(comment_imgs[2]).placeholder(R.drawable.no_img_square).into(holder.case_img_3);
                holder.case_img_layout_3.setVisibility(View.VISIBLE);
                holder.case_img_layout_3.setOnClickListener(new MyOnClickListener(context, comment_imgs[2]));
                Glide.with(context).load(comment_imgs[3]).placeholder(R.drawable.no_img_square).into(holder.case_img_4);
                holder.case_img_layout_4.setVisibility(View.VISIBLE);
                holder.case_img_layout_4.setOnClickListener(new MyOnClickListener(context, comment_imgs[3]));
                Glide.with(context).load(comment_imgs[4]).placeholder(R.drawable.no_img_square).into(holder.case_img_5);
                holder.case_img_layout_5.setVisibility(View.VISIBLE);
                holder.case_img_layout_5.setOnClickListener(new MyOnClickListener(context, comment_imgs[4]));
                Glide.with(context).load(comment_imgs[5]).placeholder(R.drawable.no_img_square).into(holder.case_img_6);
                holder.case_img_layout_6.setVisibility(View.VISIBLE);
                holder.case_img_layout_6.setOnClickListener(new MyOnClickListener(context, comment_imgs[5]));
            }
        } else {
            // When StringUtils.isEmpty reports no image string, all six slots are set to GONE, so
            // the row takes no space for images.
            holder.case_img_layout_1.setVisibility(View.GONE);
            holder.case_img_layout_2.setVisibility(View.GONE);
            holder.case_img_layout_3.setVisibility(View.GONE);
            holder.case_img_layout_4.setVisibility(View.GONE);
            holder.case_img_layout_5.setVisibility(View.GONE);
            holder.case_img_layout_6.setVisibility(View.GONE);
        }

        // The reply block shows only when there is reply text; its time uses the same
        // seconds-to-milliseconds conversion and formatter as the comment time.
        if (StringUtils.isEmpty(item.getReply())) {
            holder.reply_layout.setVisibility(View.GONE);
        } else {
            holder.reply_content.setText(item.getReply());
            holder.reply_time.setText(df.format(new Date(item.getReply_time() * 1000L)));
            holder.reply_layout.setVisibility(View.VISIBLE);
        }

        // Only the last row hides its divider. It is set both ways because a view may be reused at
        // another position. After addData, the previous last row is redrawn and gets its divider
        // back.
        if (position == getCount() - 1) {
            holder.divider_view.setVisibility(View.GONE);
        } else {
            holder.divider_view.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the child views of one inflated comment row so getView can rebind them without
     * repeated lookups.
     */
    public class ViewHolder {

        public TextView user_name;

        public TextView comment_time;

        public TextView comment_content;

        public TextView reply_content;

        public TextView reply_time;

        public ImageView comment_rank;

        public LinearLayout reply_layout;

        public View divider_view;

        public ImageView case_img_1;

        public ImageView case_img_2;

        public ImageView case_img_3;

        public ImageView case_img_4;

        public ImageView case_img_5;
        public ImageView case_img_6;

        public LinearLayout case_img_layout_1;

        public LinearLayout case_img_layout_2;

        public LinearLayout case_img_layout_3;

        public LinearLayout case_img_layout_4;

        public LinearLayout case_img_layout_5;
        public LinearLayout case_img_layout_6;

    }

    /**
     * Opens ShowBigImage for one image, passing its URL under the "img_url" extra. A separate
     * instance is made for each bound slot, so each holds its own URL.
     */
    private class MyOnClickListener implements View.OnClickListener {

        private Context context;

        private String img_url;

        public MyOnClickListener(Context context, String img_url) {
            this.context = context;
            this.img_url = img_url;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(this.context, ShowBigImage.class);
            intent.putExtra("img_url", img_url);
            // Launched with a plain startActivity, so no result comes back to the list.
            this.context.startActivity(intent);

        }

    }

}
