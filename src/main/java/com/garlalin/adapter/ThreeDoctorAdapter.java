/*
 * Shows doctors three to a row, where each list item groups up to three doctor profiles. Each slot
 * gets an avatar, a name, a shortened level and a hospital, and a slot without a doctor is made
 * invisible so the row keeps its layout. Tapping a filled slot opens the doctor profile screen
 * with that doctor's id. setData replaces the entries and addData appends them, each followed by a
 * refresh.
 */
package com.garlalin.adapter;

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
import com.garlalin.bean.FamousDoctor;
import com.garlalin.bean.MultiplyDoctor;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class ThreeDoctorAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context c;
    private List<MultiplyDoctor> datas;

    public ThreeDoctorAdapter(Context c) {
        inflater = LayoutInflater.from(c);
        this.c = c;
        datas = new ArrayList<MultiplyDoctor>();
    }

    public void setData(List<MultiplyDoctor> list) {
        // Clearing first means a null list leaves the adapter empty, while the view is still
        // refreshed.
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing items; a null list is ignored without a refresh.
     */
    public void addData(List<MultiplyDoctor> list) {
        if (list != null) {
            datas.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public MultiplyDoctor getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MultiplyDoctor item = getItem(position);
        ViewHolder vh;
        if (convertView == null) {
            // Only the first two slots have an item_view wrapper. The third slot's visibility is
            // switched on its item_content3 container, which is also its click target.
            convertView = inflater.inflate(R.layout.item_three_recommend, null);
            vh = new ViewHolder();

            vh.item_content1 = (LinearLayout) convertView.findViewById(R.id.item_content1);
            vh.avatar_img1 = (CircularImage) convertView.findViewById(R.id.doctor_avatar_img1);
            vh.name1 = (TextView) convertView.findViewById(R.id.doctor_name1);
            vh.position1 = (TextView) convertView.findViewById(R.id.doctor_positon1);
            vh.hospital1 = (TextView) convertView.findViewById(R.id.doctor_hospital1);
            vh.item_view1 = (LinearLayout) convertView.findViewById(R.id.item_view1);

            vh.item_content2 = (LinearLayout) convertView.findViewById(R.id.item_content2);
            vh.avatar_img2 = (CircularImage) convertView.findViewById(R.id.doctor_avatar_img2);
            vh.name2 = (TextView) convertView.findViewById(R.id.doctor_name2);
            vh.position2 = (TextView) convertView.findViewById(R.id.doctor_positon2);
            vh.hospital2 = (TextView) convertView.findViewById(R.id.doctor_hospital2);
            vh.item_view2 = (LinearLayout) convertView.findViewById(R.id.item_view2);

            vh.item_content3 = (LinearLayout) convertView.findViewById(R.id.item_content3);
            vh.avatar_img3 = (CircularImage) convertView.findViewById(R.id.doctor_avatar_img3);
            vh.name3 = (TextView) convertView.findViewById(R.id.doctor_name3);
            vh.position3 = (TextView) convertView.findViewById(R.id.doctor_positon3);
            vh.hospital3 = (TextView) convertView.findViewById(R.id.doctor_hospital3);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // A null item skips all binding and returns the row as it was.
        if (item != null) {
            FamousDoctor doctor1 = item.getDoctor1();
            if (doctor1 != null) {
                vh.item_view1.setVisibility(View.VISIBLE);
                Glide.with(c).load(doctor1.getAvatar_url()).placeholder(R.drawable.default_image).into(vh.avatar_img1);
                vh.name1.setText(doctor1.getName());
                // The level is cut to its first two characters and wrapped in parentheses: "abcd"
                // becomes "(ab)", "ab" stays "(ab)", and a null level gives "()".
                String level = "";
                if (doctor1.getLevel() != null) {
                    if (doctor1.getLevel().length() > 2) {
                        level = doctor1.getLevel().substring(0, 2);
                    } else {
                        level = doctor1.getLevel();
                    }
                }

                vh.position1.setText("(" + level + ")");
                vh.hospital1.setText(doctor1.getHospital());
            } else {
                // With no first doctor, all three slots are hidden here. The doctor2 and doctor3
                // branches below still run and show their slot again if that doctor is present.
                vh.item_view1.setVisibility(View.INVISIBLE);
                vh.item_view2.setVisibility(View.INVISIBLE);
                vh.item_content3.setVisibility(View.INVISIBLE);
            }

            FamousDoctor doctor2 = item.getDoctor2();
            if (doctor2 != null) {
                // Set to visible explicitly because a recycled row may have hidden this slot for a
                // previous item.
                vh.item_view2.setVisibility(View.VISIBLE);
                Glide.with(c).load(doctor2.getAvatar_url()).placeholder(R.drawable.default_image).into(vh.avatar_img2);
                vh.name2.setText(doctor2.getName());
                String level = "";
                if (doctor2.getLevel() != null) {
                    if (doctor2.getLevel().length() > 2) {
                        level = doctor2.getLevel().substring(0, 2);
                    } else {
                        level = doctor2.getLevel();
                    }
                }
                vh.position2.setText("(" + level + ")");
                vh.hospital2.setText(doctor2.getHospital());
            } else {
                vh.item_view2.setVisibility(View.INVISIBLE);
                vh.item_content3.setVisibility(View.INVISIBLE);
            }

            FamousDoctor doctor3 = item.getDoctor3();
            if (doctor3 != null) {
                vh.item_content3.setVisibility(View.VISIBLE);
                Glide.with(c).load(doctor3.getAvatar_url()).placeholder(R.drawable.default_image).into(vh.avatar_img3);
                vh.name3.setText(doctor3.getName());
                String level = "";
                if (doctor3.getLevel() != null) {
                    if (doctor3.getLevel().length() > 2) {
                        level = doctor3.getLevel().substring(0, 2);
                    } else {
                        level = doctor3.getLevel();
                    }
                }
                vh.position3.setText("(" + level + ")");
                vh.hospital3.setText(doctor3.getHospital());
            } else {
                // INVISIBLE keeps the slot's space, so the filled slots stay in the same place as
                // in a full row.
                vh.item_content3.setVisibility(View.INVISIBLE);
            }

            // The listeners are set on every bind and read the doctor from the captured item when
            // tapped. A reused row therefore opens the doctor it currently shows, and a slot with
            // no doctor ignores the tap.
            vh.item_content1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (item.getDoctor1() != null) {
                        // Passes the doctor's id under the doctor_id extra key and starts the
                        // profile screen from the adapter's context.
                        Intent doctor_intent = new Intent(c, UnbindDoctorProfileActivity.class);
                        doctor_intent.putExtra("doctor_id", item.getDoctor1().getId());

                        c.startActivity(doctor_intent);
                    }

                }
            });

            vh.item_content2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (item.getDoctor2() != null) {
                        Intent doctor_intent = new Intent(c, UnbindDoctorProfileActivity.class);
                        doctor_intent.putExtra("doctor_id", item.getDoctor2().getId());

                        c.startActivity(doctor_intent);
                    }

                }
            });

            vh.item_content3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (item.getDoctor3() != null) {
                        Intent doctor_intent = new Intent(c, UnbindDoctorProfileActivity.class);
                        doctor_intent.putExtra("doctor_id", item.getDoctor3().getId());

                        c.startActivity(doctor_intent);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the views of all three slots, so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        LinearLayout item_content1;
        CircularImage avatar_img1;
        TextView name1;
        TextView position1;
        TextView hospital1;
        LinearLayout item_view1;

        LinearLayout item_content2;
        CircularImage avatar_img2;
        TextView name2;
        TextView position2;
        TextView hospital2;
        LinearLayout item_view2;

        LinearLayout item_content3;
        CircularImage avatar_img3;
        TextView name3;
        TextView position3;
        TextView hospital3;
    }
}
