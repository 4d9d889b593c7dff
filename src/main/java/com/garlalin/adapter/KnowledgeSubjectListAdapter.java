/*
 * Lists subjects as a thumbnail and title from KnowledgeSubjectListInfo. setData replaces the list
 * and addData appends to it, and each then rebinds. getView recycles rows through the ViewHolder
 * tag and issues a new Glide request on every bind, so a recycled row's image always follows its
 * current item.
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
import com.garlalin.bean.KnowledgeSubjectListInfo;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeSubjectListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<KnowledgeSubjectListInfo> datas;

    public KnowledgeSubjectListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.datas = new ArrayList<KnowledgeSubjectListInfo>();
    }

    public void setData(List<KnowledgeSubjectListInfo> new_datas) {
        // Null or empty input empties the adapter instead of failing.
        datas.clear();
        if (new_datas != null && new_datas.size() > 0) {
            datas.addAll(new_datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setData, there is no null check here: new_datas must be non-null or addAll throws.
     */
    public void addData(List<KnowledgeSubjectListInfo> new_datas) {
        datas.addAll(new_datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return datas.size();
    }

    @Override
    public KnowledgeSubjectListInfo getItem(int position) {
        // No bounds check: getView relies on the list view asking only for positions below
        // getCount.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final KnowledgeSubjectListInfo item = getItem(position);
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.knowledge_subject_list, null);
            vh = new ViewHolder();
            vh.subject_list_image = (ImageView) convertView.findViewById(R.id.subject_list_image);
            vh.subject_text = (TextView) convertView.findViewById(R.id.subject_text);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }


        // The URL goes under its own tag key on the ImageView, separate from the ViewHolder tag on
        // the row view.
        vh.subject_list_image.setTag(R.id.key_tag_knowledge_subject_item, item.getThumburl());
        String suject_list_image_url = (String) vh.subject_list_image.getTag(R.id.key_tag_knowledge_subject_item);
        // The tag equals getThumburl() just after it is set, so a load is started only for a
        // non-null URL. With a null URL any earlier load is replaced and the placeholder is shown.
        if (item.getThumburl() != null && item.getThumburl().equals(suject_list_image_url)) {
            // no_img fills the slot while the thumbnail downloads.
            Glide.with(context).load(item.getThumburl()).placeholder(R.drawable.no_img).into(vh.subject_list_image);//显示图片
        } else {
            Glide.with(context).load((String) null).placeholder(R.drawable.no_img).into(vh.subject_list_image);
        }
        vh.subject_text.setText(item.getTitle());//显示文字
        return convertView;
    }

    class ViewHolder {
        ImageView subject_list_image;
        TextView subject_text;
    }
}
