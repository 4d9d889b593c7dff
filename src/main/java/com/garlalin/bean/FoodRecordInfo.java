/*
 * Carries one day's diet record and passes it between components as a Parcel: ids, a long
 * create_time, daily calorie figures, a calorie total for each of six meals and a FoodRecordDetail
 * list for each meal. setAllData turns the six meal fields into two parallel lists, diet_datas and
 * diet_names, whose entries at the same index describe the same meal. Those two lists are not
 * parceled, so a copy read from a Parcel has them null until setAllData is called on it.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FoodRecordInfo implements Parcelable {

    /**
     * Reads the twelve primitive fields, then the six meal lists, in writeToParcel's order. The
     * lists travel as breakfast, lunch, dinner, morning, afternoon, night, which differs from the
     * order setAllData uses.
     */
    public static Parcelable.Creator<FoodRecordInfo> CREATOR = new Parcelable.Creator<FoodRecordInfo>() {
        @Override
        public FoodRecordInfo[] newArray(int size) {
            return new FoodRecordInfo[size];
        }

        @Override
        public FoodRecordInfo createFromParcel(Parcel source) {
            FoodRecordInfo data = new FoodRecordInfo();
            data.diet_rec_id = source.readInt();
            data.user_id = source.readInt();
            data.create_time = source.readLong();
            data.standard_calory = source.readInt();
            data.actual_intake_calory = source.readInt();
            data.consume_calory = source.readInt();
            data.breakfast_calory = source.readInt();
            data.lunch_calory = source.readInt();
            data.dinner_calory = source.readInt();
            data.morning_calory = source.readInt();
            data.afternoon_calory = source.readInt();
            data.night_calory = source.readInt();
            // The FoodRecordDetail class loader lets the Parcel find that class's CREATOR for each
            // element. A list written as null comes back as null rather than empty, so any meal
            // field may be null after unparceling.
            data.breakfast_data = source.readArrayList(FoodRecordDetail.class.getClassLoader());
            data.lunch_data = source.readArrayList(FoodRecordDetail.class.getClassLoader());
            data.dinner_data = source.readArrayList(FoodRecordDetail.class.getClassLoader());
            data.morning_data = source.readArrayList(FoodRecordDetail.class.getClassLoader());
            data.afternoon_data = source.readArrayList(FoodRecordDetail.class.getClassLoader());
            data.night_data = source.readArrayList(FoodRecordDetail.class.getClassLoader());
            return data;
        }
    };


    private int diet_rec_id;
    private int user_id;
    private long create_time;
    private int standard_calory;
    private int actual_intake_calory;
    private int consume_calory;
    private int breakfast_calory;
    private int lunch_calory;
    private int dinner_calory;
    private int morning_calory;
    private int afternoon_calory;
    private int night_calory;
    private ArrayList<FoodRecordDetail> breakfast_data;
    private ArrayList<FoodRecordDetail> lunch_data;
    private ArrayList<FoodRecordDetail> dinner_data;
    private ArrayList<FoodRecordDetail> morning_data;
    private ArrayList<FoodRecordDetail> afternoon_data;
    private ArrayList<FoodRecordDetail> night_data;
    /**
     * Filled by setAllData or setDiet_names: one name and calorie pair per meal whose list is
     * non-null, kept in step with diet_datas.
     */
    private ArrayList<NameValue> diet_names;
    /**
     * Each element is the very list held by a meal field, not a copy, so edits made through one
     * show in the other.
     */
    private ArrayList<ArrayList<FoodRecordDetail>> diet_datas;

    public int getDiet_rec_id() {
        return diet_rec_id;
    }

    public void setDiet_rec_id(int diet_rec_id) {
        this.diet_rec_id = diet_rec_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getStandard_calory() {
        return standard_calory;
    }

    public void setStandard_calory(int standard_calory) {
        this.standard_calory = standard_calory;
    }

    public int getActual_intake_calory() {
        return actual_intake_calory;
    }

    public void setActual_intake_calory(int actual_intake_calory) {
        this.actual_intake_calory = actual_intake_calory;
    }

    public int getConsume_calory() {
        return consume_calory;
    }

    public void setConsume_calory(int consume_calory) {
        this.consume_calory = consume_calory;
    }

    public int getBreakfast_calory() {
        return breakfast_calory;
    }

    public void setBreakfast_calory(int breakfast_calory) {
        this.breakfast_calory = breakfast_calory;
    }

    public int getLunch_calory() {
        return lunch_calory;
    }

    public void setLunch_calory(int lunch_calory) {
        this.lunch_calory = lunch_calory;
    }

    public int getDinner_calory() {
        return dinner_calory;
    }

    public void setDinner_calory(int dinner_calory) {
        this.dinner_calory = dinner_calory;
    }

    public int getMorning_calory() {
        return morning_calory;
    }

    public void setMorning_calory(int morning_calory) {
        this.morning_calory = morning_calory;
    }

    public int getAfternoon_calory() {
        return afternoon_calory;
    }

    public void setAfternoon_calory(int afternoon_calory) {
        this.afternoon_calory = afternoon_calory;
    }

    public int getNight_calory() {
        return night_calory;
    }

    public void setNight_calory(int night_calory) {
        this.night_calory = night_calory;
    }

    public ArrayList<FoodRecordDetail> getBreakfast_data() {
        return breakfast_data;
    }

    public void setBreakfast_data(ArrayList<FoodRecordDetail> breakfast_data) {
        this.breakfast_data = breakfast_data;
    }

    public ArrayList<FoodRecordDetail> getLunch_data() {
        return lunch_data;
    }

    public void setLunch_data(ArrayList<FoodRecordDetail> lunch_data) {
        this.lunch_data = lunch_data;
    }

    public ArrayList<FoodRecordDetail> getDinner_data() {
        return dinner_data;
    }

    public void setDinner_data(ArrayList<FoodRecordDetail> dinner_data) {
        this.dinner_data = dinner_data;
    }

    public ArrayList<FoodRecordDetail> getMorning_data() {
        return morning_data;
    }

    public void setMorning_data(ArrayList<FoodRecordDetail> morning_data) {
        this.morning_data = morning_data;
    }

    public ArrayList<FoodRecordDetail> getAfternoon_data() {
        return afternoon_data;
    }

    public void setAfternoon_data(ArrayList<FoodRecordDetail> afternoon_data) {
        this.afternoon_data = afternoon_data;
    }

    public ArrayList<FoodRecordDetail> getNight_data() {
        return night_data;
    }

    public void setNight_data(ArrayList<FoodRecordDetail> night_data) {
        this.night_data = night_data;
    }

    /**
     * 生成每天各餐的数据
     */
    public void setAllData() {
        // Both lists are created once and then reused. Anyone holding a list from getDiet_datas or
        // getDiet_names, or one passed to their setters, sees it cleared and refilled in place.
        if (this.diet_datas == null) {
            this.diet_datas = new ArrayList<>();
        }
        if (this.diet_names == null) {
            this.diet_names = new ArrayList<>();
        }
        // Clearing first makes repeated calls give the same result instead of duplicated meals.
        diet_datas.clear();
        diet_names.clear();
        // A meal is added only when its list is non-null; an empty list still counts and yields a
        // pair with that meal's calorie total. Example: with only breakfast_data and lunch_data
        // set, breakfast_calory 300 and lunch_calory 500, diet_datas becomes [breakfast_data,
        // lunch_data] and diet_names becomes [("早餐", 300), ("午餐", 500)], so index 1 in both is
        // lunch.
        if (this.getBreakfast_data() != null) {
            diet_datas.add(this.getBreakfast_data());
            NameValue nameValue = new NameValue();
            nameValue.setName("早餐");
            nameValue.setValue(this.getBreakfast_calory());
            this.diet_names.add(nameValue);
        }
        // The morning entry is inserted second, between breakfast and lunch, so these lists follow
        // breakfast, morning, lunch, afternoon, dinner, night rather than the parcel order.
        if (this.getMorning_data() != null) {
            diet_datas.add(this.getMorning_data());
            NameValue nameValue = new NameValue();
            nameValue.setName("上午加餐");
            nameValue.setValue(this.getMorning_calory());
            this.diet_names.add(nameValue);
        }
        if (this.getLunch_data() != null) {
            diet_datas.add(this.getLunch_data());
            NameValue nameValue = new NameValue();
            nameValue.setName("午餐");
            nameValue.setValue(this.getLunch_calory());
            this.diet_names.add(nameValue);
        }
        if (this.getAfternoon_data() != null) {
            diet_datas.add(this.getAfternoon_data());
            NameValue nameValue = new NameValue();
            nameValue.setName("下午加餐");
            nameValue.setValue(this.getAfternoon_calory());
            this.diet_names.add(nameValue);
        }
        if (this.getDinner_data() != null) {
            diet_datas.add(this.getDinner_data());
            NameValue nameValue = new NameValue();
            nameValue.setName("晚餐");
            nameValue.setValue(this.getDinner_calory());
            this.diet_names.add(nameValue);
        }
        if (this.getNight_data() != null) {
            diet_datas.add(this.getNight_data());
            NameValue nameValue = new NameValue();
            nameValue.setName("晚上加餐");
            nameValue.setValue(this.getNight_calory());
            this.diet_names.add(nameValue);
        }
    }

    /**
     * Returns the stored list itself, which is null until setAllData or setDiet_datas runs.
     */
    public List<ArrayList<FoodRecordDetail>> getDiet_datas() {
        return diet_datas;
    }

    public void setDiet_datas(ArrayList<ArrayList<FoodRecordDetail>> diet_datas) {
        this.diet_datas = diet_datas;
    }

    /**
     * Its indices line up with getDiet_datas only when both lists come from the same setAllData
     * call.
     */
    public List<NameValue> getDiet_names() {
        return diet_names;
    }

    public void setDiet_names(ArrayList<NameValue> diet_names) {
        this.diet_names = diet_names;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror createFromParcel field for field. diet_names and diet_datas are not written;
        // setAllData rebuilds them from the meal lists and calorie totals that are.
        dest.writeInt(diet_rec_id);
        dest.writeInt(this.user_id);
        dest.writeLong(create_time);
        dest.writeInt(this.standard_calory);
        dest.writeInt(this.actual_intake_calory);
        dest.writeInt(this.consume_calory);
        dest.writeInt(this.breakfast_calory);
        dest.writeInt(this.lunch_calory);
        dest.writeInt(this.dinner_calory);
        dest.writeInt(this.morning_calory);
        dest.writeInt(this.afternoon_calory);
        dest.writeInt(this.night_calory);
        // writeList writes each FoodRecordDetail through its own writeToParcel, and writes a null
        // list as a marker that reads back as null.
        dest.writeList(this.breakfast_data);
        dest.writeList(this.lunch_data);
        dest.writeList(this.dinner_data);
        dest.writeList(this.morning_data);
        dest.writeList(this.afternoon_data);
        dest.writeList(this.night_data);
    }

}
