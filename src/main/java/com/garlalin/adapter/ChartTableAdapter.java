/*
 * Turns per-day glucose records into table rows, one row per day with a date cell and eight
 * reading slots. setData replaces the whole list and asks the list view to redraw. getView then
 * binds each row: it shortens the date, writes each record's value into the slot chosen by its
 * type code, and colors that value by level through setTextColor. Every slot without a record gets
 * a dash placeholder in plain black text. Rows are recycled, so each bind rewrites every slot,
 * color and bold flag.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.GlucoseDayRecord;
import com.garlalin.bean.GlucoseRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ChartTableAdapter extends BaseAdapter {
    /**
     * Activity used both to inflate rows and to resolve color resources in getView and
     * setTextColor.
     */
    private Activity context;
    /**
     * Backing list read by getCount, getItem and getView; it is package-private, and setData
     * refills it in place instead of reassigning it.
     */
    List<GlucoseDayRecord> data;
    private SimpleDateFormat sdf1;
    /**
     * Input pattern expected for GlucoseDayRecord dates: sdf2 parses the stored string and sdf1
     * prints it as month and day only.
     */
    private SimpleDateFormat sdf2;
    private LayoutInflater inflater = null;
    
    public ChartTableAdapter(Activity c) {
        context = c;
        inflater = LayoutInflater.from(context);
        // Starts empty, so getCount returns 0 until setData is called.
        data = new ArrayList<GlucoseDayRecord>();
        sdf1 = new SimpleDateFormat("MM-dd");
        sdf2 = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public GlucoseDayRecord getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id names a different day once setData changes
        // the list.
        return position;
    }

    /**
     * Copies the elements of infos into the backing list, so later changes to infos do not show
     * until setData is called again. A null infos makes addAll throw after the old rows have
     * already been cleared.
     */
    public void setData(List<GlucoseDayRecord> infos) {
        if (data == null) {
            data = new ArrayList<GlucoseDayRecord>();
        } else {
            data.clear();
        }
        data.addAll(infos);
        notifyDataSetChanged();
    }


    /**
     * Caches the nine cell views of one row; it is stored as the row view's tag so a recycled row
     * skips the findViewById lookups.
     */
    public class ViewHolder {
        public TextView record_time;
        public TextView fasting;//空腹血糖
        public TextView beforedawn;//凌晨血糖
        public TextView after_breakfast_2h;
        public TextView before_lunch;
        public TextView after_lunch_2h;
        public TextView before_dinner;
        public TextView after_dinner_2h;
        public TextView before_going_to_bed;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GlucoseDayRecord item = data.get(position);
        // A fresh holder is filled only when a new row is inflated; for a recycled row it is
        // replaced by the one kept in the tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chart_table_item_layout, null);
            holder.record_time = (TextView) convertView.findViewById(R.id.record_time);
            holder.beforedawn = (TextView) convertView.findViewById(R.id.before_dawn);
            holder.fasting = (TextView) convertView.findViewById(R.id.fasting);
            holder.after_breakfast_2h = (TextView) convertView.findViewById(R.id.after_breakfast_2h);
            holder.before_lunch = (TextView) convertView.findViewById(R.id.before_lunch);
            holder.after_lunch_2h = (TextView) convertView.findViewById(R.id.after_lunch_2h);
            holder.before_dinner = (TextView) convertView.findViewById(R.id.before_dinner);
            holder.after_dinner_2h = (TextView) convertView.findViewById(R.id.after_dinner_2h);
            holder.before_going_to_bed = (TextView) convertView.findViewById(R.id.before_going_to_bed);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Starts from the raw string so a failed parse leaves it unchanged, and a value not in
        // yyyy-MM-dd form appears as stored.
        String date = item.getDate();
        try {
            // A year-month-day value is parsed by sdf2 and printed by sdf1 with the year dropped,
            // leaving only the MM-dd part.
            date = sdf1.format(sdf2.parse(item.getDate()));
        } catch (ParseException e) {
            // keep the unformatted date
        }
        holder.record_time.setText(date);
        // A null or empty content list takes the else branch, which blanks all eight slots at
        // once.
        if (item.getContent() != null && item.getContent().size() > 0) {
            // Flags record which slots have received a value from this day's records, so the
            // remaining slots can be reset to the placeholder.
            boolean fasting = false;
            boolean beforedawn = false;
            boolean after_breakfast_2h = false;
            boolean before_lunch = false;
            boolean afater_lunch_2h = false;
            boolean before_dinner = false;
            boolean after_dinner_2h = false;
            boolean before_going_to_bed = false;
            // Type codes 0 to 7 each map to one slot, and any other code is skipped. If two
            // records share a type, the later record's value and color win.
            for (GlucoseRecord info : item.getContent()) {
                if (info.getType() == 0) {//空腹
                    holder.fasting.setText(info.getValue() + "");
                    setTextColor(holder.fasting, info.getLevel());
                    fasting = true;
                } else if (info.getType() == 1) {//早餐后
                    holder.after_breakfast_2h.setText(info.getValue() + "");
                    setTextColor(holder.after_breakfast_2h, info.getLevel());
                    after_breakfast_2h = true;
                } else if (info.getType() == 2) {//午餐前
                    holder.before_lunch.setText(info.getValue() + "");
                    setTextColor(holder.before_lunch, info.getLevel());
                    before_lunch = true;
                } else if (info.getType() == 3) {//午餐后
                    holder.after_lunch_2h.setText(info.getValue() + "");
                    setTextColor(holder.after_lunch_2h, info.getLevel());
                    afater_lunch_2h = true;
                } else if (info.getType() == 4) {//晚餐前
                    holder.before_dinner.setText(info.getValue() + "");
                    setTextColor(holder.before_dinner, info.getLevel());
                    before_dinner = true;
                } else if (info.getType() == 5) {//晚餐后
                    holder.after_dinner_2h.setText(info.getValue() + "");
                    setTextColor(holder.after_dinner_2h, info.getLevel());
                    after_dinner_2h = true;
                } else if (info.getType() == 6) {//睡前
                    holder.before_going_to_bed.setText(info.getValue() + "");
                    setTextColor(holder.before_going_to_bed, info.getLevel());
                    before_going_to_bed = true;
                } else if (info.getType() == 7) {//凌晨
                    holder.beforedawn.setText(info.getValue() + "");
                    setTextColor(holder.beforedawn, info.getLevel());
                    beforedawn = true;
                }

                // These resets run inside the loop, after each record. A slot not yet filled is
                // set to the dash and is overwritten if a matching record follows, so after the
                // last record only the slots with no record show the dash. Bold and color are
                // reset because a recycled row may still carry a colored, bold value from another
                // day.
                if (!fasting) {
                    holder.fasting.setText("- -");
                    holder.fasting.getPaint().setFakeBoldText(false);
                    holder.fasting.setTextColor(context.getResources().getColor(R.color.black));
                }
                if (!beforedawn) {
                    holder.beforedawn.setText("- -");
                    holder.beforedawn.getPaint().setFakeBoldText(false);
                    holder.beforedawn.setTextColor(context.getResources().getColor(R.color.black));
                }
                if (!after_breakfast_2h) {
                    holder.after_breakfast_2h.setText("- -");
                    holder.after_breakfast_2h.getPaint().setFakeBoldText(false);
                    holder.after_breakfast_2h.setTextColor(context.getResources().getColor(R.color.black));
                }
                if (!before_lunch) {
                    holder.before_lunch.setText("- -");
                    holder.before_lunch.getPaint().setFakeBoldText(false);
                    holder.before_lunch.setTextColor(context.getResources().getColor(R.color.black));
                }
                if (!afater_lunch_2h) {
                    holder.after_lunch_2h.setText("- -");
                    holder.after_lunch_2h.getPaint().setFakeBoldText(false);
                    holder.after_lunch_2h.setTextColor(context.getResources().getColor(R.color.black));
                }
                if (!before_dinner) {
                    holder.before_dinner.setText("- -");
                    holder.before_dinner.getPaint().setFakeBoldText(false);
                    holder.before_dinner.setTextColor(context.getResources().getColor(R.color.black));
                }
                if (!after_dinner_2h) {
                    holder.after_dinner_2h.setText("- -");
                    holder.after_dinner_2h.getPaint().setFakeBoldText(false);
                    holder.after_dinner_2h.setTextColor(context.getResources().getColor(R.color.black));
                }
                if (!before_going_to_bed) {
                    holder.before_going_to_bed.setText("- -");
                    holder.before_going_to_bed.getPaint().setFakeBoldText(false);
                    holder.before_going_to_bed.setTextColor(context.getResources().getColor(R.color.black));
                }
            }
        } else {
            // No readings for the day: every slot shows the placeholder in plain black, clearing
            // whatever a recycled row displayed before.
            holder.fasting.setText("- -");
            holder.beforedawn.setText("- -");
            holder.after_breakfast_2h.setText("- -");
            holder.before_lunch.setText("- -");
            holder.after_lunch_2h.setText("- -");
            holder.before_dinner.setText("- -");
            holder.after_dinner_2h.setText("- -");
            holder.before_going_to_bed.setText("- -");


            holder.fasting.getPaint().setFakeBoldText(false);
            holder.fasting.setTextColor(context.getResources().getColor(R.color.black));
            holder.beforedawn.getPaint().setFakeBoldText(false);
            holder.beforedawn.setTextColor(context.getResources().getColor(R.color.black));

            holder.after_breakfast_2h.getPaint().setFakeBoldText(false);
            holder.after_breakfast_2h.setTextColor(context.getResources().getColor(R.color.black));
            holder.before_lunch.getPaint().setFakeBoldText(false);
            holder.before_lunch.setTextColor(context.getResources().getColor(R.color.black));
            holder.after_lunch_2h.getPaint().setFakeBoldText(false);
            holder.after_lunch_2h.setTextColor(context.getResources().getColor(R.color.black));
            holder.before_dinner.getPaint().setFakeBoldText(false);
            holder.before_dinner.setTextColor(context.getResources().getColor(R.color.black));
            holder.after_dinner_2h.getPaint().setFakeBoldText(false);
            holder.after_dinner_2h.setTextColor(context.getResources().getColor(R.color.black));
            holder.before_going_to_bed.getPaint().setFakeBoldText(false);
            holder.before_going_to_bed.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }


    /**
     * Colors a reading by level, with 3 as the normal point: 4 or more gets the high color, 2 or
     * less the low color, and exactly 3 the normal color. The value is also drawn fake-bold, which
     * the placeholder paths in getView turn back off.
     */
    private void setTextColor(TextView textView, int level) {
        if (level > 3) {//高
            textView.setTextColor(context.getResources().getColor(R.color.high_level_color));
        } else if (level < 3) {//低
            textView.setTextColor(context.getResources().getColor(R.color.low_level_color));
        } else {//正常
            textView.setTextColor(context.getResources().getColor(R.color.normal_level_color));
        }
        textView.getPaint().setFakeBoldText(true);
    }
}
