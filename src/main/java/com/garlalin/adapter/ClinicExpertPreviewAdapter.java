/*
 * Lays out experts in rows of up to four avatar slots, filling each slot with the avatar, name and
 * level of the matching expert of one ExpertMultiContentInfo. setData appends items and triggers a
 * redraw, and getView then binds each slot, hiding any slot whose expert is null. A tap on a shown
 * avatar opens UnbindDoctorProfileActivity for that expert unless the expert's service level is
 * customer_service. The profile screen is started for a result from the hosting Activity, so that
 * Activity receives the outcome.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.activity.UnbindDoctorProfileActivity;
import com.garlalin.bean.ExpertMultiContentInfo;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class ClinicExpertPreviewAdapter extends BaseAdapter {
    /**
     * Obtained from the system service in the constructor and used to inflate each new row.
     */
    private LayoutInflater layoutInflater;
    /**
     * Held as an Activity rather than a plain Context because startActivityForResult is called on
     * it and the Glide loads are bound to it.
     */
    private Activity context;
    /**
     * One row per item, in list order; it grows with each setData call.
     */
    private List<ExpertMultiContentInfo> beanList;

    public ClinicExpertPreviewAdapter(Activity context) {
        this.context = context;
        beanList = new ArrayList<ExpertMultiContentInfo>();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return beanList.size();
    }

    /**
     * Returns null for every position, so item lookups through the adapter yield nothing.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declared final so the click listeners below can read this row's item; each shown slot
        // gets a new listener on every bind, pointing at the current item.
        final ExpertMultiContentInfo item = beanList.get(position);
        ViewHolder viewHolder = new ViewHolder();
        // The holder caches all sixteen views of a row and rides on the view's tag, so only newly
        // inflated rows pay for the lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.clinic_expert_preview_item_layout, null);
            viewHolder.expert_logo_1 = (CircularImage) convertView.findViewById(R.id.expert_logo_1);
            viewHolder.expert_logo_2 = (CircularImage) convertView.findViewById(R.id.expert_logo_2);
            viewHolder.expert_logo_3 = (CircularImage) convertView.findViewById(R.id.expert_logo_3);
            viewHolder.expert_logo_4 = (CircularImage) convertView.findViewById(R.id.expert_logo_4);
            viewHolder.expert_name_1 = (TextView) convertView.findViewById(R.id.expert_name_1);
            viewHolder.expert_name_2 = (TextView) convertView.findViewById(R.id.expert_name_2);
            viewHolder.expert_name_3 = (TextView) convertView.findViewById(R.id.expert_name_3);
            viewHolder.expert_name_4 = (TextView) convertView.findViewById(R.id.expert_name_4);
            viewHolder.expert_title_1 = (TextView) convertView.findViewById(R.id.expert_title_1);
            viewHolder.expert_title_2 = (TextView) convertView.findViewById(R.id.expert_title_2);
            viewHolder.expert_title_3 = (TextView) convertView.findViewById(R.id.expert_title_3);
            viewHolder.expert_title_4 = (TextView) convertView.findViewById(R.id.expert_title_4);
            viewHolder.line_expert_logo1 = (LinearLayout) convertView.findViewById(R.id.line_expert_logo1);
            viewHolder.line_expert_logo2 = (LinearLayout) convertView.findViewById(R.id.line_expert_logo2);
            viewHolder.line_expert_logo3 = (LinearLayout) convertView.findViewById(R.id.line_expert_logo3);
            viewHolder.line_expert_logo4 = (LinearLayout) convertView.findViewById(R.id.line_expert_logo4);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /**
         * 专家1
         */
        if (item.getExpert1() != null) {
            // Set VISIBLE explicitly because a recycled row may have had this slot hidden by an
            // earlier item.
            viewHolder.line_expert_logo1.setVisibility(View.VISIBLE);
            // Glide shows default_user_photo until the avatar URL loads, which also replaces the
            // image a recycled row may still hold.
            Glide.with(context)
                    .load(item.getExpert1().getAvatar_url())
                    .placeholder(R.drawable.default_user_photo)
                    .into(viewHolder.expert_logo_1);
            viewHolder.expert_name_1.setText(item.getExpert1().getName());
            viewHolder.expert_title_1.setText(item.getExpert1().getLevel());
            viewHolder.expert_logo_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //客服无法进入详情，其他情况进入专家详情页
                    if (!"customer_service".equals(item.getExpert1().getService_level_enum())) {
                        // With the constant first, a null service level counts as not customer
                        // service, so such an expert still opens the profile.
                        Intent intent = new Intent(context, UnbindDoctorProfileActivity.class);
                        // The profile screen receives the expert's id under the doctor_id key.
                        intent.putExtra("doctor_id", item.getExpert1().getId());
                        // Request code 12 returns to the hosting Activity's onActivityResult. All
                        // four slots use this code, so the result does not tell which slot was
                        // tapped.
                        context.startActivityForResult(intent, 12);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining avatars
            // stay in their columns.
            viewHolder.line_expert_logo1.setVisibility(View.INVISIBLE);
        }
        /**
         * 专家2
         */
        if (item.getExpert2() != null) {
            // Slots 2 to 4 repeat the expert 1 binding, each with its own views and expert getter.
            viewHolder.line_expert_logo2.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(item.getExpert2().getAvatar_url())
                    .placeholder(R.drawable.default_user_photo)
                    .into(viewHolder.expert_logo_2);
            viewHolder.expert_name_2.setText(item.getExpert2().getName());
            viewHolder.expert_title_2.setText(item.getExpert2().getLevel());
            viewHolder.expert_logo_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //客服无法进入详情，其他情况进入专家详情页
                    if (!"customer_service".equals(item.getExpert2().getService_level_enum())) {
                        Intent intent = new Intent(context, UnbindDoctorProfileActivity.class);
                        intent.putExtra("doctor_id", item.getExpert2().getId());
                        context.startActivityForResult(intent, 12);
                    }
                }
            });
        } else {
            viewHolder.line_expert_logo2.setVisibility(View.INVISIBLE);
        }
        /**
         * 专家3
         */
        if (item.getExpert3() != null) {
            viewHolder.line_expert_logo3.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(item.getExpert3().getAvatar_url())
                    .placeholder(R.drawable.default_user_photo)
                    .into(viewHolder.expert_logo_3);
            viewHolder.expert_name_3.setText(item.getExpert3().getName());
            viewHolder.expert_title_3.setText(item.getExpert3().getLevel());
            viewHolder.expert_logo_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //客服无法进入详情，其他情况进入专家详情页
                    if (!"customer_service".equals(item.getExpert3().getService_level_enum())) {
                        Intent intent = new Intent(context, UnbindDoctorProfileActivity.class);
                        intent.putExtra("doctor_id", item.getExpert3().getId());
                        context.startActivityForResult(intent, 12);
                    }
                }
            });
        } else {
            viewHolder.line_expert_logo3.setVisibility(View.INVISIBLE);
        }
        /**
         * 专家4
         */
        if (item.getExpert4() != null) {
            viewHolder.line_expert_logo4.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(item.getExpert4().getAvatar_url())
                    .placeholder(R.drawable.default_user_photo)
                    .into(viewHolder.expert_logo_4);
            viewHolder.expert_name_4.setText(item.getExpert4().getName());
            viewHolder.expert_title_4.setText(item.getExpert4().getLevel());
            viewHolder.expert_logo_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //客服无法进入详情，其他情况进入专家详情页
                    if (!"customer_service".equals(item.getExpert4().getService_level_enum())) {
                        Intent intent = new Intent(context, UnbindDoctorProfileActivity.class);
                        intent.putExtra("doctor_id", item.getExpert4().getId());
                        context.startActivityForResult(intent, 12);
                    }
                }
            });
        } else {
            viewHolder.line_expert_logo4.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }


    /**
     * A field ending in n belongs to slot n; line_expert_logoN is the container whose visibility
     * shows or hides that whole slot.
     */
    class ViewHolder {
        CircularImage expert_logo_1;
        CircularImage expert_logo_2;
        CircularImage expert_logo_3;
        CircularImage expert_logo_4;

        TextView expert_name_1;
        TextView expert_name_2;
        TextView expert_name_3;
        TextView expert_name_4;

        TextView expert_title_1;
        TextView expert_title_2;
        TextView expert_title_3;
        TextView expert_title_4;

        LinearLayout line_expert_logo1;
        LinearLayout line_expert_logo2;
        LinearLayout line_expert_logo3;
        LinearLayout line_expert_logo4;
    }

    /**
     * Appends to the existing rows instead of replacing them, so calling it twice with the same
     * list shows each item twice. A null list makes addAll throw.
     */
    public void setData(List<ExpertMultiContentInfo> data) {
        if (beanList == null) {
            beanList = new ArrayList<ExpertMultiContentInfo>();
        }
        beanList.addAll(data);
        notifyDataSetChanged();
    }
}
