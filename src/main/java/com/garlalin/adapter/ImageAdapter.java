/*
 * Drives a grid of picked upload images followed by one trailing add cell. A subclass supplies
 * deleteImg, retransmission and clickZoom, which run when a thumbnail is removed or tapped. The
 * host activity must handle the TO_SELECT_PHOTO result, build an ImageUploadInfo, and call
 * addData. After a successful re-upload it calls resetFail so the cell stops showing the retry
 * mark. getCount and getItem agree that the index equal to the image count is the add cell.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garlalin.R;
import com.garlalin.activity.SelectPicActivity;
import com.garlalin.bean.ImageUploadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片的表格：已选图片在前，最后一格是添加按钮（图片满 MAX_COUNT 张时不再显示）。
 * 点添加格打开 SelectPicActivity，结果以 TO_SELECT_PHOTO 回到宿主的 onActivityResult。
 */
public abstract class ImageAdapter extends BaseAdapter {

	/**
	 * Request code for the picker; the host's onActivityResult must compare against this same
	 * value.
	 */
	final public int TO_SELECT_PHOTO = 3;
	/**
	 * 最多可选图片数
	 */
	private static final int MAX_COUNT = 6;
	private Activity context;
	private LayoutInflater inflater;
	private List<ImageUploadInfo> data;

	public abstract void deleteImg(String indentifier);//删除图片

	public abstract void retransmission(ImageUploadInfo info);//图片上传失败时，重新上传

	public abstract void clickZoom(ImageUploadInfo info);//点击查看大图

	public ImageAdapter(Activity c) {
		context = c;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<ImageUploadInfo>();
	}

	/**
	 * 图片数加上添加格（未满时）
	 */
	@Override
	public int getCount() {
		// For example, 3 images give 4 cells with the add cell last, while 6 images give 6 cells
		// and no add cell.
		if (data.size() < MAX_COUNT) {
			return data.size() + 1;
		}
		return data.size();
	}

	/**
	 * 添加格返回 null
	 */
	@Override
	public ImageUploadInfo getItem(int position) {
		// Returns null for position equal to the image count, which getView treats as the add
		// cell.
		if (position < data.size()) {
			return data.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addData(ImageUploadInfo info) {
		// Once six images are held, further ones are dropped without notice, though the grid still
		// redraws.
		if (info != null && data.size() < MAX_COUNT) {
			data.add(info);
		}
		notifyDataSetChanged();
	}

	/**
	 * 重新上传成功后，把该路径的图片标为已完成，去掉重传标记，并记下服务器给的标识
	 */
	public void resetFail(String file_path, String identifier) {
		if (file_path != null) {
			// Every entry with that path is updated, so the same file picked twice becomes
			// finished in both cells.
			for (ImageUploadInfo info : data) {
				if (file_path.equals(info.getFile_path())) {
					info.setIs_finish(true);
					info.setIndentifier(identifier);
				}
			}
		}
		notifyDataSetChanged();
	}

	public void remove(int position) {
		// Positions outside the image range, including the add cell, are ignored.
		if (position < 0 || position >= data.size()) {
			return;
		}
		ImageUploadInfo info = data.get(position);
		// The subclass is told with the stored identifier before the entry leaves the list.
		deleteImg(info.getIndentifier());
		data.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.image_layout, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.retransmission = (ImageView) convertView.findViewById(R.id.retransmission);
			holder.delete_img = (ImageButton) convertView.findViewById(R.id.delete_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Null here means this cell is the trailing add cell.
		final ImageUploadInfo info = getItem(position);
		if (info == null) {//添加格
			holder.img.setImageResource(R.drawable.add_photo);
			// Each branch sets both overlays and the image listener, because a recycled cell may
			// have been an image or the add cell before.
			holder.retransmission.setVisibility(View.GONE);
			holder.delete_img.setVisibility(View.GONE);
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SelectPicActivity.class);
					// Started for a result on the activity passed to the constructor, so that
					// activity receives the picked photo.
					context.startActivityForResult(intent, TO_SELECT_PHOTO);
				}
			});
		} else {
			// Shows the drawable held by the info object, so no loading happens here.
			holder.img.setImageDrawable(info.getDrawable());
			holder.delete_img.setVisibility(View.VISIBLE);
			holder.delete_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is bound at bind time; after remove notifies, the grid rebinds
					// and every cell receives its new index.
					remove(position);
				}
			});
			// 上传失败的图片显示重传标记，点击重新上传；否则点击看大图
			if (info.isIs_finish()) {
				holder.retransmission.setVisibility(View.GONE);
				holder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickZoom(info);
					}
				});
			} else {
				holder.retransmission.setVisibility(View.VISIBLE);
				holder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						retransmission(info);
					}
				});
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		ImageView retransmission;// 上传失败时才显示
		ImageButton delete_img;
	}
}
