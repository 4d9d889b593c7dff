/*
 * Lists subject articles, each with a cover image, title, and the author's name, hospital and head
 * photo. setData replaces and addData appends; each ignores null or empty input but always
 * notifies, and getCount reports 0 if the list is null. getView resets every field on each bind,
 * using an empty string or a default or empty image when a value is missing. This means a recycled
 * row never shows another article's content.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.SubjectDetailListInfo;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class SubjectDetailListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SubjectDetailListInfo> datas;

	public SubjectDetailListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		datas = new ArrayList<SubjectDetailListInfo>();
	}

	/**
	 * 设置数据
	 * 
	 * @param new_datas
	 */
	public void setData(List<SubjectDetailListInfo> new_datas) {
		// Rebuilds the list if it is null and otherwise clears it, so old rows are dropped even
		// when new_datas is null or empty.
		if (datas == null) {
			datas = new ArrayList<SubjectDetailListInfo>();
		} else {
			datas.clear();
		}
		if (new_datas != null && new_datas.size() > 0) {
			datas.addAll(new_datas);
		}
		notifyDataSetChanged();
	}

	/**
	 * 添加数据
	 * 
	 * @param new_datas
	 */
	public void addData(List<SubjectDetailListInfo> new_datas) {
		if (datas == null) {
			datas = new ArrayList<SubjectDetailListInfo>();
		}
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
	public SubjectDetailListInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView article_image;
		CircularImage author_head;
		TextView subject_title, author_name, author_hospital;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectDetailListInfo item = getItem(position);
		ViewHolder vh;
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the parent's layout parameters,
			// and the list attaches the row itself.
			convertView = inflater.inflate(R.layout.subject_detail_list, parent, false);
			vh = new ViewHolder();
			vh.article_image = (ImageView) convertView.findViewById(R.id.article_image);
			vh.author_head = (CircularImage) convertView.findViewById(R.id.author_head);
			vh.subject_title = (TextView) convertView.findViewById(R.id.subject_title);
			vh.author_name = (TextView) convertView.findViewById(R.id.author_name);
			vh.author_hospital = (TextView) convertView.findViewById(R.id.author_hospital);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		if (!StringUtils.isEmpty(item.getTitle())) {
			vh.subject_title.setText(item.getTitle());
		} else {
			vh.subject_title.setText("");
		}
		// A missing author clears both text fields and falls back to the default photo.
		if (item.getAuthor() != null) {
			if (!StringUtils.isEmpty(item.getAuthor().getName())) {
				vh.author_name.setText(item.getAuthor().getName());
			} else {
				vh.author_name.setText("");
			}
			if (!StringUtils.isEmpty(item.getAuthor().getHospital())) {
				vh.author_hospital.setText(item.getAuthor().getHospital());
			} else {
				vh.author_hospital.setText("");
			}

			// The head photo URL is tagged on the view and compared before loading. A null URL
			// takes the else branch.
			vh.author_head.setTag(R.id.key_tag_subject_author_head, item.getAuthor().getThumburl());
			String authorHeadUrl = (String) vh.author_head.getTag(R.id.key_tag_subject_author_head);
			if (item.getAuthor().getThumburl() != null && item.getAuthor().getThumburl().equals(authorHeadUrl)) {
				Glide.with(context).load(item.getAuthor().getThumburl())
						.placeholder(R.drawable.default_user_photo)
						.into(vh.author_head);
			} else {
				// Clearing cancels any pending Glide request on this recycled view, so an earlier
				// row's photo cannot arrive later and replace the default.
				Glide.clear(vh.author_head);
				vh.author_head.setImageResource(R.drawable.default_user_photo);
			}
		} else {
			vh.author_name.setText("");
			vh.author_hospital.setText("");
			Glide.clear(vh.author_head);
			vh.author_head.setImageResource(R.drawable.default_user_photo);
		}
		vh.article_image.setTag(R.id.key_tag_subject_article_img, item.getThumburl());
		String subjectImgUrl = (String) vh.article_image.getTag(R.id.key_tag_subject_article_img);
		// A null cover URL cancels any pending request and leaves the image empty, with no
		// placeholder.
		if (item.getThumburl() != null && item.getThumburl().equals(subjectImgUrl)) {
			Glide.with(context).load(item.getThumburl()).placeholder(R.drawable.no_img).into(vh.article_image);
		} else {
			Glide.clear(vh.article_image);
			vh.article_image.setImageDrawable(null);
		}
		return convertView;
	}
}
