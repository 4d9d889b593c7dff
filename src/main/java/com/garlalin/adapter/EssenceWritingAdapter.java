/*
 * Lists related items of mixed kinds. Entries whose type is "Writing" use an article row with a
 * publish date; all others use the video row, which shows a cover image, a kind label and the
 * author's level. getItemViewType picks the layout. getView then inflates it, or reuses the holder
 * stored in a recycled view's tag, before filling in text and loading images with Glide.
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
import com.garlalin.R;
import com.garlalin.bean.EssenceDetailsInfo;
import com.garlalin.view.CircularImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 视频详情中的相关内容、相关文章数据的适配器
 */
public class EssenceWritingAdapter extends BaseAdapter{

	private Activity context;
	private LayoutInflater inflater;
	private List<EssenceDetailsInfo> data;
	/**
	 * Number of distinct row layouts; it must match the number of values getItemViewType can
	 * return, which is two.
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	
	public EssenceWritingAdapter(Activity c) {

		context = c;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<EssenceDetailsInfo>();
	}
	
	@Override
	public int getCount() {
		
		return data.size();
	}

	@Override
	public EssenceDetailsInfo getItem(int position) {
		
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	/**
	 * Any type other than exactly "Writing", including null, maps to TYPE_2.
	 */
	@Override
	public int getItemViewType(int position) {
		return "Writing".equals(data.get(position).getType()) ? TYPE_1 : TYPE_2;
	}

	/**
	 * Reporting two types makes the list recycle a view only into a row of the same type, so the
	 * tag cast in getView matches the holder that was stored.
	 */
	@Override
	public int getViewTypeCount() {
		
		return VIEW_TYPE;
	}

	/**
	 * Clears the adapter's own list and copies the given entries into it, so later changes to
	 * infos are not seen here.
	 */
	public void setData(List<EssenceDetailsInfo> infos) {
		if (data == null) {
			data = new ArrayList<EssenceDetailsInfo>();
		} else {
			data.clear();
		}
		data.addAll(infos);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderWriting holder = null;
		ViewHolderVideo holer_video = null;
		// type is computed once and drives inflation, holder lookup and binding, so the three
		// switches agree.
		int type = getItemViewType(position);
		EssenceDetailsInfo item = data.get(position);
		
		if (null == convertView) {
			switch (type) {
			case TYPE_1:
				convertView = inflater.inflate(R.layout.essence_writing, parent, false);
				holder = new ViewHolderWriting();
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.author_name = (TextView) convertView.findViewById(R.id.author_name);
				holder.hospital = (TextView) convertView.findViewById(R.id.hospital);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.author_head_thumb = (CircularImage) convertView.findViewById(R.id.author_head_thumb);
				convertView.setTag(holder);
				break;

			case TYPE_2:
				// Inflating with parent and false uses the parent's layout params without
				// attaching the view, since the list attaches it itself.
				convertView = inflater.inflate(R.layout.essence_foreshow_video, parent, false);//复用视频的布局
				holer_video = new ViewHolderVideo();
				holer_video.type = (TextView) convertView.findViewById(R.id.type);
				holer_video.title = (TextView) convertView.findViewById(R.id.title);
				holer_video.author_name = (TextView) convertView.findViewById(R.id.author_name);
				holer_video.hosptial = (TextView) convertView.findViewById(R.id.hospital);
				holer_video.author_head_thumb = (CircularImage) convertView.findViewById(R.id.author_head);
				holer_video.doctor_level = (TextView)convertView.findViewById(R.id.doctor_level);
				holer_video.back_icon = (ImageView) convertView.findViewById(R.id.back_icon);
				convertView.setTag(holer_video);
				break;
			}
			
		} else {
			switch (type) {
			case TYPE_1:
				holder = (ViewHolderWriting) convertView.getTag();
				break;

			case TYPE_2:
				holer_video = (ViewHolderVideo) convertView.getTag();
				break;
			}
		}
		
		switch (type) {
		case TYPE_1:
			holder.type.setText("[文章]");
			holder.title.setText(item.getTitle());
			holder.author_name.setText(item.getAuthor().getName());
			holder.hospital.setText(item.getAuthor().getHospital());
			holder.date.setText(getFormatDateTime("yyyy.MM.dd", item.getUpdated_at()));
			// The article avatar is requested from Glide only when a URL exists.
			if(item.getAuthor().getThumburl()!=null){
				Glide.with(context).load(item.getAuthor().getThumburl())
						.placeholder(R.drawable.default_user_photo).into(holder.author_head_thumb);
			}
			break;
		case TYPE_2:
			// Each known kind sets its label and loads the cover with its own placeholder; a
			// non-Writing type matching none of the four sets neither here.
			if ("Video".equals(item.getType())) {
				holer_video.type.setText("[视频]");
				Glide.with(context).load(item.getThumburl())
						.placeholder(R.drawable.video_placeholder).into(holer_video.back_icon);
			}
			if ("LiveVideo".equals(item.getType())) {
				holer_video.type.setText("[视频]");
				Glide.with(context).load(item.getThumburl())
						.placeholder(R.drawable.notice_placeholder).into(holer_video.back_icon);
			}
			if ("AudioLiveRoom".equals(item.getType())) {
				holer_video.type.setText("[音频]");
				Glide.with(context).load(item.getThumburl())
						.placeholder(R.drawable.audio_placeholder).into(holer_video.back_icon);
			}
			if ("VideoLiveRoom".equals(item.getType())) {
				holer_video.type.setText("[视频]");
				Glide.with(context).load(item.getThumburl())
						.placeholder(R.drawable.notice_placeholder).into(holer_video.back_icon);
			}
			holer_video.title.setText(item.getTitle());
			holer_video.author_name.setText(item.getAuthor().getName());
			holer_video.hosptial.setText(item.getAuthor().getHospital());
			holer_video.doctor_level.setText(item.getAuthor().getLevel());
			Glide.with(context).load(item.getAuthor().getThumburl())
					.placeholder(R.drawable.default_user_photo).into(holer_video.author_head_thumb);
			break;
		}
		return convertView;
	}
	
	/**
	 * dateTime is in seconds and is multiplied by 1000 for Date; formatting uses the default time
	 * zone and locale, and a new formatter is built on each call.
	 */
	public static String getFormatDateTime(String pattern, long dateTime) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(new Date(dateTime * 1000));
	}
	
	private class ViewHolderWriting {
		TextView type;
		TextView title;
		TextView author_name;
		TextView hospital;
		TextView date;
		CircularImage author_head_thumb;
	}

	private class ViewHolderVideo {
		TextView type;
		TextView title;
		TextView author_name;
		TextView hosptial;
		TextView doctor_level;
		CircularImage author_head_thumb;
		ImageView back_icon;
	}
}
