/*
 * Shows a list of projects, each row holding an image loaded by Glide from the project's logo URL
 * and the project name. The backing list is created by whichever of setData, addDatas or addData
 * runs first. setData replaces the contents, addDatas appends at the end and addData inserts one
 * project at the top. Null arguments to addDatas and addData change nothing and skip the redraw.
 */
package com.garlalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

public class ProjectAdapter extends BaseAdapter {
    private BaseActivity context;
    private LayoutInflater inflater;
    /**
     * Stays null until the first data call; getCount reports 0 while it is null, so the list view
     * asks for no rows.
     */
    private List<ProjectInfo> projects;


    public ProjectAdapter(BaseActivity c) {
        this.context = c;
        inflater = LayoutInflater.from(c);
    }


    public void setData(List<ProjectInfo> infos) {
        if (projects == null) {
            projects = new ArrayList<ProjectInfo>();
        } else {
            projects.clear();
        }
        // A null list leaves the adapter empty.
        if (infos != null) {
            projects.addAll(infos);
        }
        notifyDataSetChanged();
    }

    public void addDatas(List<ProjectInfo> infos) {
        if (projects == null) {
            projects = new ArrayList<ProjectInfo>();
        }
        if (infos != null) {
            projects.addAll(infos);
            notifyDataSetChanged();
        }
    }

    public void addData(ProjectInfo info) {
        if (projects == null) {
            projects = new ArrayList<ProjectInfo>();
        }
        if (info != null) {
            // Index 0 puts the newest project first.
            projects.add(0, info);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return projects != null && projects.size() > 0 ? projects.size() : 0;
    }

    @Override
    public ProjectInfo getItem(int position) {
        return projects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = new ViewHolder();
        ProjectInfo item = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_project, null);
            vh.logo_url = (ImageView) convertView.findViewById(R.id.logo_url);
            vh.project_name = (TextView) convertView.findViewById(R.id.project_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The tag is set and read straight back, so the check passes whenever the logo URL is
        // non-null; a null URL skips Glide and the recycled ImageView keeps its previous image.
        vh.logo_url.setTag(R.id.key_tag_project_item_logo, item.getLogo_url());
        String url = (String) vh.logo_url.getTag(R.id.key_tag_project_item_logo);
        if (url != null && url.equals(item.getLogo_url())) {
            Glide.with(context).load(item.getLogo_url())
                    .placeholder(R.drawable.no_img).into(vh.logo_url);
        }
        vh.project_name.setText(item.getName());

        return convertView;
    }


    class ViewHolder {
        TextView project_name;
        ImageView logo_url;
    }
}
