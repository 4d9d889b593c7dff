/*
 * Shows a grid of up to six picked images followed by control tiles, chosen by each item's type: 1
 * is the add tile, -1 the delete-mode toggle, and anything else a real image. addData and remove
 * rebuild the trailing tiles so they stay at the end. getView wires each tile to opening
 * SelectPicActivity, toggling delete_mode, zooming or resending an upload. Subclasses supply
 * deleteImg, retransmission and clickZoom, which this class calls from remove and from the image
 * clicks.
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
 * 动态加载的图片的adapter
 */
public abstract class DynamicImageAdapter extends BaseAdapter {

	/**
	 * Request code passed to startActivityForResult, so the hosting activity can match the picked
	 * photo in its result callback.
	 */
	final public int TO_SELECT_PHOTO=3;
	private Activity context;
	private LayoutInflater inflater;
	private List<ImageUploadInfo> data=null;
	private boolean delete_mode;//是否显示删除按钮

	public abstract void deleteImg(String file_name);//删除图片

	public abstract void retransmission(ImageUploadInfo info);//当图片发送失败时,重新发送

	public abstract void clickZoom(ImageUploadInfo info);//点击某个图片的点击事件
	
	/**
	 * Starts with the add tile alone, so an empty grid still offers a way to pick the first
	 * picture.
	 */
	public DynamicImageAdapter(Activity c) {
		data=new ArrayList<ImageUploadInfo>();
		context = c;
		inflater = LayoutInflater.from(context);
		ImageUploadInfo addInfo=new ImageUploadInfo();
		addInfo.setIs_finish(true);
		addInfo.setType(1);
		addInfo.setDrawable(context.getResources().getDrawable(R.drawable.add_photo));
		data.add(addInfo);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ImageUploadInfo getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	public void addData(ImageUploadInfo info){
		if(data==null){
			data=new ArrayList<ImageUploadInfo>();
			data.add(info);
			//加号图标
			ImageUploadInfo addInfo=new ImageUploadInfo();
			addInfo.setIs_finish(true);
			addInfo.setType(1);
			addInfo.setDrawable(context.getResources().getDrawable(R.drawable.add_photo));
			data.add(addInfo);
		}else{
			// Strips the two trailing tiles before appending. Tracing from the start, [add] loses
			// add and becomes [img1, add, delete]. With a fifth image the list becomes
			// [img1..img5, add, delete]. The sixth gives [img1..img6, delete], because size 6
			// skips the add tile.
			if(data.size()>0){
				data.remove(data.size()-1);
				if(data.size()>0){
					data.remove(data.size()-1);
				}
			}
			data.add(info);
			if(data.size()<6){
				ImageUploadInfo addInfo=new ImageUploadInfo();
				addInfo.setIs_finish(true);
				addInfo.setType(1);
				addInfo.setDrawable(context.getResources().getDrawable(R.drawable.add_photo));
				data.add(addInfo);
			}
			ImageUploadInfo deleteInfo=new ImageUploadInfo();
			deleteInfo.setIs_finish(true);
			deleteInfo.setType(-1);
			deleteInfo.setDrawable(context.getResources().getDrawable(R.drawable.delete_photo));
			data.add(deleteInfo);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Marks every item with this path as finished, which in getView hides the resend icon and
	 * makes a tap zoom instead of resend.
	 */
	public void resetFail(String file_path) {
		if(file_path!=null&&data!=null&&data.size()>0){
			for(ImageUploadInfo info:data){
				if(file_path.equals(info.getFile_path())){
					info.setIs_finish(true);
				}
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		final ImageUploadInfo info=data.get(position);
		final ViewHolder finalViewHolder=holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_layout, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.retransmission = (ImageView) convertView
					.findViewById(R.id.retransmission);
			holder.delete_img=(ImageButton)convertView.findViewById(R.id.delete_img);
			// Set only when the row is first inflated. It reads the position from the button's
			// tag, which the last step of each bind refreshes, so a recycled row removes the item
			// it currently shows.
			holder.delete_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int postion=(Integer)finalViewHolder.delete_img.getTag();
					remove(postion);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.img.setImageDrawable(info.getDrawable());
		if(info.getType()>0){//加号的view
			holder.delete_img.setVisibility(View.GONE);
			holder.retransmission.setVisibility(View.GONE);
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, SelectPicActivity.class);
					context.startActivityForResult(intent, TO_SELECT_PHOTO);
				}
			});
		}else if(info.getType()<0){
			holder.delete_img.setVisibility(View.GONE);
			holder.retransmission.setVisibility(View.GONE);
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delete_mode) {
						delete_mode = false;
					} else {
						delete_mode = true;
					}
					DynamicImageAdapter.this.notifyDataSetChanged();
				}
			});
		}else{
			if(delete_mode){
				holder.delete_img.setVisibility(View.VISIBLE);
			}else{
				holder.delete_img.setVisibility(View.GONE);
			}
			if(info.isIs_finish()){
				holder.retransmission.setVisibility(View.GONE);
				holder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickZoom(info);
					}
				});
			}else{
				holder.retransmission.setVisibility(View.VISIBLE);
				holder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						retransmission(info);
					}
				});
			}
		}
		holder.delete_img.setTag(position);
		return convertView;
	}
	
	/**
	 * Calls deleteImg with the item's identifier before dropping it locally, then restores the
	 * tiles. From [img1..img6, delete], removing one leaves 6 items whose second-to-last is an
	 * image, so delete is replaced by add followed by delete. From [img1, add, delete], removing
	 * img1 leaves [add, delete]; the delete tile goes and delete mode is switched off.
	 */
	public void remove(int postion){
		ImageUploadInfo info=data.get(postion);
		deleteImg(info.getIndentifier());
		data.remove(postion);//本地数据删除
		if(data.size()==6){//去掉原有的添加和删除
			if(data.get(data.size()-2).getType()<1){
				data.remove(data.size()-1);
				ImageUploadInfo addInfo=new ImageUploadInfo();
				addInfo.setIs_finish(true);
				addInfo.setType(1);
				addInfo.setDrawable(context.getResources().getDrawable(R.drawable.add_photo));
				data.add(addInfo);
				ImageUploadInfo deleteInfo=new ImageUploadInfo();
				deleteInfo.setIs_finish(true);
				deleteInfo.setType(-1);
				deleteInfo.setDrawable(context.getResources().getDrawable(R.drawable.delete_photo));
				data.add(deleteInfo);
			}
		}else if(data.size()==2&&data.get(0).getType()>0){//原来是第三个，现在在第一个，只有添加图片的部分
			data.remove(1);
			delete_mode=false;//不能进入删除模式
		}
		this.notifyDataSetChanged();
	}
	
	
	public class ViewHolder {

		ImageView img;
		ImageView retransmission;// 在发送失败的时候才显示
		ImageButton delete_img;//决定是否显示
	}
}
