/*
 * Lists forum posts, each row showing a cover image, the doctor's name, the title and a marker for
 * the kind of post. addData appends a batch and redraws. getView rebinds a row, reusing the holder
 * kept in a recycled row's tag.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.ForumSummaryInfo;
import com.garlalin.tool.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ForumListAdapter extends BaseAdapter {

	/**
	 * Grows only through addData; no method here removes entries.
	 */
	private List<ForumSummaryInfo> data;
	private Context context;
	private LayoutInflater inflater;

	public ForumListAdapter(Context c) {
		context = c;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<ForumSummaryInfo>();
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
		return position;
	}

	public void addData(List<ForumSummaryInfo> infos) {
		if (data == null) {
			data = new ArrayList<ForumSummaryInfo>();
		}
		// infos must be non-null, since addAll would throw on null.
		data.addAll(infos);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ForumSummaryInfo item = data.get(position);
		// A fresh holder is made on every call, but it is replaced by the tagged one when a row is
		// recycled, so only a newly inflated row uses it.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.forum_item_layout, null);
			holder.forum_img = (ImageView) convertView
					.findViewById(R.id.forum_img);
			holder.forum_export_name = (TextView) convertView
					.findViewById(R.id.forum_export_name);
			holder.forum_name = (TextView) convertView
					.findViewById(R.id.forum_name);
			holder.forum_time = (TextView) convertView
					.findViewById(R.id.forum_time);
			holder.line_article = (LinearLayout) convertView
					.findViewById(R.id.line_article);
			holder.line_video = (LinearLayout) convertView
					.findViewById(R.id.line_video);
            holder.line_activity = (LinearLayout) convertView.findViewById(R.id.line_activity);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// In the empty case the fallback image is set directly rather than through Glide, so a
		// recycled row does not keep the previous post's cover.
		if (!StringUtils.isEmpty(item.getCover_thumb())) {
			Glide.with(context).load(item.getCover_thumb()).placeholder(R.drawable.no_img).into(holder.forum_img);
		}
        else {
            holder.forum_img.setImageResource(R.drawable.no_img);
        }
		holder.forum_export_name.setText(item.getDoctor_name());
		holder.forum_name.setText(item.getTitle());
		// The time field is cleared on every bind, so no row shows a time.
		holder.forum_time.setText("");
        // The type picks which of the three markers is visible. writing shows the article marker,
        // video and course both show the video marker, and activity shows the activity marker. Any
        // other type leaves the markers as the recycled row had them.
        if("writing".equals(item.getType())){
            holder.line_article.setVisibility(View.VISIBLE);
            holder.line_video.setVisibility(View.GONE);
            holder.line_activity.setVisibility(View.GONE);
        }else if("video".equals(item.getType())){
            holder.line_article.setVisibility(View.GONE);
            holder.line_video.setVisibility(View.VISIBLE);
            holder.line_activity.setVisibility(View.GONE);
        }else if("activity".equals(item.getType())){
            holder.line_article.setVisibility(View.GONE);
            holder.line_video.setVisibility(View.GONE);
            holder.line_activity.setVisibility(View.VISIBLE);
        }else if("course".equals(item.getType())){
            holder.line_article.setVisibility(View.GONE);
            holder.line_video.setVisibility(View.VISIBLE);
            holder.line_activity.setVisibility(View.GONE);
        }
		return convertView;
	}

	public class ViewHolder {
		public ImageView forum_img;
		public TextView forum_name;
		public TextView forum_export_name;
		public TextView forum_time;
		public LinearLayout line_article;
		public LinearLayout line_video;
        public LinearLayout line_activity;
	}

}
