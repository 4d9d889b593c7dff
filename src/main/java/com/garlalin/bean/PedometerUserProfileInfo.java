/*
 * Carries a patient's pedometer settings and counters (date, distance, calories and an upload
 * flag) as a Parcelable. It also turns a number into a short list of food entries for display.
 * foodMapping rounds the input through ration, which splits it into at most two rounded place
 * values, and then looks each part up in the table built by foodMappingTable. ration writes into
 * one static list shared by all calls, so a result stays valid only until the next call, and calls
 * must not overlap.
 */
package com.garlalin.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.garlalin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Without this, the Integer-keyed HashMap in foodMappingTable would draw Android lint's advice to
 * use SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class PedometerUserProfileInfo implements Parcelable {

    private int id;
    private String patient_id;
    private String height;
    private String weight;
    private String target_footsteps;
    private boolean pedometer_switch;
    private int current_setp;
    private int current_value;
    private long sport_date;
    private double distance;
    private double calories;
    private boolean is_upload;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public boolean isIs_upload() {
        return is_upload;
    }

    public void setIs_upload(boolean is_upload) {
        this.is_upload = is_upload;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getSport_date() {
        return sport_date;
    }

    public void setSport_date(long sport_date) {
        this.sport_date = sport_date;
    }

    public int getCurrent_setp() {
        return current_setp;
    }

    public void setCurrent_setp(int current_setp) {
        this.current_setp = current_setp;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public boolean isPedometer_switch() {
        return pedometer_switch;
    }

    public void setPedometer_switch(boolean pedometer_switch) {
        this.pedometer_switch = pedometer_switch;
    }

    public String getTarget_footsteps() {
        return target_footsteps;
    }

    public void setTarget_footsteps(String target_footsteps) {
        this.target_footsteps = target_footsteps;
    }

    public PedometerUserProfileInfo() {
    }

    public int getCurrent_value() {
        return current_value;
    }

    public void setCurrent_value(int current_value) {
        this.current_value = current_value;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the wire format. The Parcel constructor must read the same twelve values
     * in the same order, with each boolean as one byte, where any non-zero byte reads back as
     * true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.patient_id);
        dest.writeString(this.height);
        dest.writeString(this.weight);
        dest.writeString(this.target_footsteps);
        dest.writeByte((byte) (pedometer_switch ? 1 : 0));
        dest.writeInt(this.current_setp);
        dest.writeInt(this.current_value);
        dest.writeLong(this.sport_date);
        dest.writeDouble(this.distance);
        dest.writeDouble(this.calories);
        dest.writeByte((byte) (is_upload ? 1 : 0));
    }

    public static final Parcelable.Creator<PedometerUserProfileInfo> CREATOR = new Parcelable.Creator<PedometerUserProfileInfo>() {
        @Override
        public PedometerUserProfileInfo createFromParcel(Parcel in) {
            return new PedometerUserProfileInfo(in);
        }

        @Override
        public PedometerUserProfileInfo[] newArray(int size) {
            return new PedometerUserProfileInfo[size];
        }
    };

    private PedometerUserProfileInfo(Parcel in) {
        id = in.readInt();
        patient_id = in.readString();
        height = in.readString();
        weight = in.readString();
        target_footsteps = in.readString();
        pedometer_switch = in.readByte() != 0;
        current_setp = in.readInt();
        current_value = in.readInt();
        sport_date = in.readLong();
        distance = in.readDouble();
        calories = in.readDouble();
        is_upload = in.readByte() != 0;
    }

    /**
     * Shared result buffer for ration. Each call clears and refills this same list and returns it,
     * so the previous result is lost on the next call.
     */
    private static List<Integer> integers;

    /**
     * 将数值拆分取整后映射为食物描述，每项格式为 "名称,图片资源id"；
     * 大于5000的部分统一映射为10000对应的食物
     */
    public static List<String> foodMapping(double input) {
        // For example, 456.4 rounds to 456, and ration gives the parts [400, 60], so two entries
        // come back. Inputs of six or more digits leave the parts list empty, so an empty list is
        // returned.
        List<Integer> mapFood = ration(input);
        Map<Integer, String> map = foodMappingTable();
        List<String> strList = new ArrayList<String>();
        for (int i = 0; i < mapFood.size(); i++) {
            // Only the four-digit case can yield 6000 to 9000, and the five-digit case yields
            // 10000. The table has no keys from 6000 to 9000, so all of these share the 10000
            // entry. Every smaller part ration can produce (0, 10 to 90, 100 to 900, 1000 to 5000)
            // has a key, so no null is added.
            if (mapFood.get(i) > 5000) {
                strList.add(map.get(10000));
            } else {
                // Key 0, which comes from inputs that round to 0 through 9, yields the plain
                // string "0" without the name-comma-id form that the other entries have.
                strList.add(map.get(mapFood.get(i)));
            }
        }
        return strList;
    }

    /**
     * Splits a rounded value into one or two round place values, chosen by its digit count. One
     * digit gives 0. Two digits round to the nearest ten. Three digits keep the hundreds and round
     * the tens by the ones digit. Four digits keep the thousands and round the hundreds by the
     * tens digit alone. Five digits give 10000, and longer numbers give nothing.
     */
    private static List<Integer> ration(double inputt) {
        // Math.round rounds halves up before the cast to int, so 49.5 becomes 50 and lands in the
        // two-digit case.
        int input = (int) Math.round(inputt);
        if (integers == null) {
            integers = new ArrayList<Integer>();
        } else {
            integers.clear();
        }
        // The number of decimal digits chooses the case below; a value of 0 counts as one digit.
        int L = String.valueOf(Math.round(input)).length();
        switch (L) {
            case 1:
                integers.add(0);
                break;
            case 2:
                // For example, 47 has ones digit 7, so the tens digit becomes 4+1 and the part is
                // 50. 95 carries to 100, which has three digits and is split again by the
                // recursive call.
                if (input % 10 >= 5) {
                    int s = input / 10 % 10 + 1;    //十位上进1
                    String s2 = String.valueOf(s * 10);
                    if (s2.length() == 3) {
                        // The recursive call clears and refills the same shared list. Nothing has
                        // been added yet in this call, so the clear loses nothing, and the outer
                        // call returns the refilled list.
                        ration(Integer.valueOf(s2));
                    } else {
                        integers.add(Integer.valueOf(s2));
                    }

                } else {
                    int s = input / 10 % 10 * 10;    //十位不变
                    integers.add(s);
                }
                break;
            case 3:
                // For example, 456 rounds its tens to 60 and gives [400, 60]. 196 carries into the
                // hundreds and gives [200].
                if (input % 10 >= 5) {
                    int s = input / 10 % 10;
                    int s1 = s + 1;
                    String s3 = String.valueOf(s1 * 10);
                    int b2 = input / 100 % 10;
                    if (s3.length() == 3) {
                        String aa = String.valueOf(b2 + 1);
                        if (aa.length() == 2) {
                            // When the hundreds digit also carries to 10, as for 996, ration(1000)
                            // yields the single part 1000.
                            ration(Double.valueOf(1 * 1000));
                        } else {
                            integers.add(Integer.valueOf(aa) * 100);
                        }
                    } else {
                        int b3 = b2 * 100;
                        int s4 = Integer.valueOf(s3);
                        integers.add(b3);
                        integers.add(s4);
                    }

                } else {
                    int s = input / 10 % 10 * 10;
                    int b = input / 100 % 10 * 100;
                    integers.add(b);
                    // A zero tens digit adds no part, so 103 gives only [100].
                    if (s != 0) {
                        integers.add(s);
                    }
                }
                break;
            case 4:
                // Only the tens digit decides the rounding here and the ones digit is ignored, so
                // 1249 gives [1000, 200] while 1250 gives [1000, 300].
                int s = input / 10 % 10;
                if (s >= 5) {
                    int b = (input / 100 % 10) + 1;
                    if (String.valueOf(b).length() == 2) {
                        int q = input / 1000 % 10+ 1;
                        if (String.valueOf(q).length() == 2) {
                            // When both the hundreds and the thousands carry, as for 9950,
                            // ration(10000) yields [10000].
                            ration(Double.valueOf(1 * 10000));
                        } else {
                            integers.add(q * 1000);
                        }
                    } else {
                        int q = input / 1000 % 10 * 1000;
                        integers.add(q);
                        integers.add(b*100);
                    }
                } else {
                    int q = input / 1000 % 10 * 1000;
                    integers.add(q);
                    int b = input / 100 % 10 * 100;
                    // A zero hundreds digit adds no part, so 3040 gives only [3000].
                    if (b != 0) {
                        integers.add(b);
                    }
                }
                break;
            // Every value from 10000 to 99999 collapses to the single part 10000.
            case 5:
                integers.add(10000);
                break;

        }
        return integers;
    }

    /**
     * Builds a new map on every call. Each value except the one for key 0 is a food label, a
     * comma, and the drawable resource id written as decimal text.
     */
    private static Map<Integer, String> foodMappingTable() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(0, "0");
        map.put(10, "1小杯柠檬水," + R.drawable.list_intro_icon_lemonade);
        map.put(20, "2小块巧克力," + R.drawable.list_intro_icon_chocolate);
        map.put(30, "1个柠檬," + R.drawable.list_intro_icon_lemon);
        map.put(40, "1个橘子," + R.drawable.list_intro_icon_orange);
        map.put(50, "1个寿司," + R.drawable.list_intro_icon_sushi);
        map.put(60, "1杯红茶," + R.drawable.list_intro_icon_black_tea);
        map.put(70, "2个香瓜," + R.drawable.list_intro_icon_melon);
        map.put(80, "1个鸡蛋," + R.drawable.list_intro_icon_eggs);
        map.put(90, "1杯咖啡," + R.drawable.list_intro_icon_coffee);
        map.put(100, "1罐啤酒," + R.drawable.list_intro_icon_beer);
        map.put(200, "1块牛奶雪糕," + R.drawable.list_intro_icon_ice_milk);
        map.put(300, "1个巧克力甜甜圈," + R.drawable.list_intro_icon_chocolate_donuts);
        map.put(400, "1根热狗," + R.drawable.list_intro_icon_hot_dogs);
        map.put(500, "1碗馄炖," + R.drawable.list_intro_icon_saute);
        map.put(600, "2碗方便面," + R.drawable.list_intro_icon_instant_noodles);
        map.put(700, "1份火腿饭," + R.drawable.list_intro_icon_ham_rice);
        map.put(800, "1份猪排饭," + R.drawable.list_intro_icon_pork_rice);
        map.put(900, "1份炒牛河," + R.drawable.list_intro_icon_stewed_beef);
        map.put(1000, "1大罐薯片," + R.drawable.list_intro_icon_potato_chips);
        map.put(2000, "12寸披萨," + R.drawable.list_intro_icon_12inch_pizza);
        map.put(3000, "1大碗红烧肉," + R.drawable.list_intro_icon_braised_pork);
        map.put(4000, "10寸奶油蛋糕," + R.drawable.list_intro_icon_butter_cake);
        map.put(5000, "1只烤羊腿," + R.drawable.list_intro_icon_roast_lamb_leg);
        // Key 10000 reuses the image for 5000, and foodMapping also sends every part above 5000 to
        // this entry.
        map.put(10000, "1只烤羊腿以上," + R.drawable.list_intro_icon_roast_lamb_leg);
        return map;
    }

    @Override
    public String toString() {
        return "PedometerUserProfileInfo{" +
                "calories=" + calories +
                ", id=" + id +
                ", patient_id='" + patient_id + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", target_footsteps='" + target_footsteps + '\'' +
                ", pedometer_switch=" + pedometer_switch +
                ", current_setp=" + current_setp +
                ", current_value=" + current_value +
                ", sport_date=" + sport_date +
                ", distance=" + distance +
                ", is_upload=" + is_upload +
                '}';
    }
}
