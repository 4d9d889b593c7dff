/*
 * Backs a list whose rows are either a header with a code-entry button or a content row holding up
 * to three clinic cells. The getType value on each ClinicMultiContentInfo chooses the layout.
 * getView inflates that layout once per recycled view, caches its children in a ViewHolder tag,
 * then binds the item. Tapping a clinic logo opens ClinicExpertPreviewActivity with that clinic.
 * The header button opens a two-choice dialog that starts either the ZXing capture screen or a
 * manual barcode entry screen. Every screen is launched with startActivityForResult on the host
 * Activity, so results come back to that Activity's onActivityResult under one of the two request
 * codes held here.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.activity.BarcodeInputActivity;
import com.garlalin.activity.ClinicExpertPreviewActivity;
import com.garlalin.bean.ClinicMultiContentInfo;
import com.garlalin.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class ClinicGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held as an Activity, not a plain Context, because startActivityForResult is an Activity
     * method and every screen this adapter opens is launched through it.
     */
    private Activity context;

    /**
     * Backing list read by getCount, getItem and getView; the setters below change it in place and
     * then call notifyDataSetChanged so the attached list redraws.
     */
    private List<ClinicMultiContentInfo> data;

    //startActivityForResult 的请求码
    private final int Expert = 11;
    /**
     * Expert (11) tags results from the scan and manual-entry screens opened by the header dialog.
     * Bind_Expert (12) tags results from the preview screen opened from any clinic cell. The host
     * Activity tells the two apart by these values.
     */
    private final int Bind_Expert = 12;

    /**
     * Starts with an empty list, so nothing shows until addData or setData supplies rows.
     */
    public ClinicGridViewAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        data = new ArrayList<ClinicMultiContentInfo>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ClinicMultiContentInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows are inserted or replaced.
        return position;
    }

    /**
     * Appends one row after the current ones and redraws; existing rows keep their positions.
     */
    public void addData(ClinicMultiContentInfo info) {
        if (data == null) {
            data = new ArrayList<ClinicMultiContentInfo>();
        }
        data.add(info);
        notifyDataSetChanged();
    }

    /**
     * Appends every element of infos after the current rows; infos must be non-null because addAll
     * is called on it directly.
     */
    public void addData(List<ClinicMultiContentInfo> infos) {
        if (data == null) {
            data = new ArrayList<ClinicMultiContentInfo>();
        }
        data.addAll(infos);
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows with the single given one, clearing in place so the list returned by
     * getData stays the same object.
     */
    public void setData(ClinicMultiContentInfo info) {
        if (data == null) {
            data = new ArrayList<ClinicMultiContentInfo>();
        } else {
            data.clear();
        }
        data.add(info);
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows with the contents of infos; an empty list empties the grid, and infos must
     * be non-null.
     */
    public void setData(List<ClinicMultiContentInfo> infos) {
        if (data == null) {
            data = new ArrayList<ClinicMultiContentInfo>();
        } else {
            data.clear();
        }
        data.addAll(infos);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy; a caller that changes it must call
     * notifyDataSetChanged itself for the grid to redraw.
     */
    public List<ClinicMultiContentInfo> getData() {
        return data;
    }

    /**
     * HEAD_VIEW and Content_VIEW are the values compared against getType, so items must use 0 for
     * a header row and 1 for a content row.
     */
    private final int HEAD_VIEW = 0;

    private final int Content_VIEW = 1;


    @Override
    public int getItemViewType(int position) {
        // The row type comes from the item itself; the list then only hands getView a convertView
        // inflated for the same type, which lets the holder fields be reused without checks.
        return getItem(position).getType();
    }


    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getType can return, 0 and 1 here; a third row
        // kind needs this raised as well.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Declared final so the click listeners below keep this row's item, not whatever the
        // recycled view shows later.
        final ClinicMultiContentInfo item = data.get(position);
        ViewHolder holder = new ViewHolder();
        // Children are looked up only when a view is first inflated; after that the holder stored
        // in the tag is reused, so findViewById is not repeated while scrolling.
        if (convertView == null) {
            if (type == HEAD_VIEW) {
                convertView = inflater.inflate(R.layout.clinic_head_layout, null);
                holder.scan_code = (TextView) convertView.findViewById(R.id.scan_code);
                // The header listener is attached once at inflate time because it does not depend
                // on the item; it only opens the dialog.
                holder.scan_code.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDialog();
                    }
                });
            } else if (type == Content_VIEW) {
                convertView = inflater.inflate(R.layout.clinic_grid_item_layout, null);
                holder.clinic_logo_1 = (ImageView) convertView.findViewById(R.id.clinic_logo_1);
                holder.clinic_name_1 = (TextView) convertView.findViewById(R.id.clinic_name_1);
                holder.hospital_name_1 = (TextView) convertView.findViewById(R.id.hospital_name_1);
                holder.clinic_logo_2 = (ImageView) convertView.findViewById(R.id.clinic_logo_2);
                holder.clinic_name_2 = (TextView) convertView.findViewById(R.id.clinic_name_2);
                holder.hospital_name_2 = (TextView) convertView.findViewById(R.id.hospital_name_2);
                holder.clinic_logo_3 = (ImageView) convertView.findViewById(R.id.clinic_logo_3);
                holder.clinic_name_3 = (TextView) convertView.findViewById(R.id.clinic_name_3);
                holder.hospital_name_3 = (TextView) convertView.findViewById(R.id.hospital_name_3);
                holder.clinic_logo_1_layout = (LinearLayout) convertView.findViewById(R.id.clinic_logo_1_layout);
                holder.clinic_logo_2_layout = (LinearLayout) convertView.findViewById(R.id.clinic_logo_2_layout);
                holder.clinic_logo_3_layout = (LinearLayout) convertView.findViewById(R.id.clinic_logo_3_layout);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A header row has no per-item data, so nothing is rebound for it.
        if (type == HEAD_VIEW) {
        } else if (type == Content_VIEW) {
            // Each of the three cells is bound on its own. A present clinic makes its cell visible
            // and fills in the logo, name and abbreviation. A null clinic makes the cell
            // INVISIBLE, which keeps its space so the other cells stay in place. Both branches set
            // visibility because a recycled row may have shown a different mix of cells before.
            if (item.getClinic1() != null) {
                holder.clinic_logo_1_layout.setVisibility(View.VISIBLE);
                // Glide shows the default photo while the logo URL loads, and loading into a
                // reused ImageView replaces any earlier request for it.
                Glide
                        .with(context)
                        .load(item.getClinic1().getLogo_url())
                        .placeholder(R.drawable.default_user_photo)
                        .into(holder.clinic_logo_1);
                holder.clinic_name_1.setText(item.getClinic1().getName());
                holder.hospital_name_1.setText(item.getClinic1().getAbbreviation());
                // The listener is replaced on every bind, so a tap opens the preview for the
                // clinic now shown in this cell; that clinic object goes into the intent under
                // "clinic".
                holder.clinic_logo_1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent_expert = new Intent(context, ClinicExpertPreviewActivity.class);
                        intent_expert.putExtra("clinic", item.getClinic1());
                        context.startActivityForResult(intent_expert, Bind_Expert);
                    }
                });
            } else {
                holder.clinic_logo_1_layout.setVisibility(View.INVISIBLE);
            }
            // The second cell is bound the same way as the first, from getClinic2.
            if (item.getClinic2() != null) {
                holder.clinic_logo_2_layout.setVisibility(View.VISIBLE);
                Glide
                        .with(context)
                        .load(item.getClinic2().getLogo_url())
                        .placeholder(R.drawable.default_user_photo)
                        .into(holder.clinic_logo_2);
                holder.clinic_name_2.setText(item.getClinic2().getName());
                holder.hospital_name_2.setText(item.getClinic2().getAbbreviation());
                holder.clinic_logo_2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent_expert = new Intent(context, ClinicExpertPreviewActivity.class);
                        intent_expert.putExtra("clinic", item.getClinic2());
                        context.startActivityForResult(intent_expert, Bind_Expert);
                    }
                });
            } else {
                holder.clinic_logo_2_layout.setVisibility(View.INVISIBLE);
            }
            // The third cell is bound the same way, from getClinic3.
            if (item.getClinic3() != null) {
                holder.clinic_logo_3_layout.setVisibility(View.VISIBLE);
                Glide
                        .with(context)
                        .load(item.getClinic3().getLogo_url())
                        .placeholder(R.drawable.default_user_photo)
                        .into(holder.clinic_logo_3);
                holder.clinic_name_3.setText(item.getClinic3().getName());
                holder.hospital_name_3.setText(item.getClinic3().getAbbreviation());
                holder.clinic_logo_3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent_expert = new Intent(context, ClinicExpertPreviewActivity.class);
                        intent_expert.putExtra("clinic", item.getClinic3());
                        context.startActivityForResult(intent_expert, Bind_Expert);
                    }
                });
            } else {
                holder.clinic_logo_3_layout.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated row. Only the fields for that row's type are filled:
     * scan_code for a header, the clinic fields for a content row.
     */
    public class ViewHolder {
        public TextView scan_code;

        public ImageView clinic_logo_1;

        public TextView clinic_name_1;

        public TextView hospital_name_1;

        public ImageView clinic_logo_2;

        public TextView clinic_name_2;

        public TextView hospital_name_2;

        public ImageView clinic_logo_3;

        public TextView clinic_name_3;

        public TextView hospital_name_3;

        public LinearLayout clinic_logo_1_layout;
        public LinearLayout clinic_logo_2_layout;
        public LinearLayout clinic_logo_3_layout;

    }

    /**
     * Builds a dialog with two ways to supply a code. Each button starts its screen with request
     * code Expert and then dismisses the dialog.
     */
    public void showDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        // show() runs before the window is touched. The custom layout set afterwards replaces the
        // dialog's default content, and the buttons are then looked up in that window.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_select_layout);
        Button scan_code = (Button) window.findViewById(R.id.scan_code);
        Button input_code = (Button) window.findViewById(R.id.input_code);
        scan_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the capture screen with the ZXing SCAN action and a "scan_type" extra for
                // that screen to read.
                Intent intent = new Intent(context, CaptureActivity.class);
                intent.putExtra("scan_type", "weixing");
                intent.setAction("com.google.zxing.client.android.SCAN");
                context.startActivityForResult(intent, Expert);
                dlg.dismiss();
            }
        });
        input_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BarcodeInputActivity.class);
                context.startActivityForResult(intent, Expert);
                dlg.dismiss();
            }
        });
        // Clearing these two flags lets the dialog window take focus and work with the input
        // method; the soft input mode asks for the keyboard to be shown when the window gains
        // focus.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

}
