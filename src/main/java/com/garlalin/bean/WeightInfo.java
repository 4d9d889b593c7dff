/*
 * Holds one weighing record and derives graded readings from it. Raw values come in through
 * setters or the Parcel constructor, which reads the same 17 values in the same order
 * writeToParcel writes them. BMI and every level getter except getLevelWeight recompute from the
 * raw fields on each call instead of returning what their setters stored. getBmi writes a fallback
 * height back into the object, so later reads of height see it. compareTo orders records newest
 * timestamp first.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * 体重信息类
 */
public class WeightInfo implements Parcelable,Comparable<WeightInfo>{
	private int id; // 体重id
	private int typeDev; // 设备类型
	private int levleAthlete; // 运动员类型
	private int userGroup;
	private int sex; // 性别
	private int age; // 年龄
	private int height; // 身高
	private float weight; // 体重
	private float rateFat; // 体脂率
	private float bone; // 骨骼重量
	private float rateBone; // 骨骼率
	private float rateMuscle; // 肌肉率
	private float rateWater; // 水分率
	private int visceralFat; // 内脏脂肪
	private int bmr; // 基础代谢
	private int source ; //数据来源
	private long timestamp ; //记录日期

	private int patient_id;
	private float muscle; // 肌肉重量
	
	/**
	 * Divides bmr by weight in float arithmetic, then rounds half-up to two decimals with
	 * BigDecimal; bmr 1500 and weight 70 give 21.428... and return 21.43. With weight 0 the
	 * quotient is Infinity or NaN, which the BigDecimal constructor rejects with
	 * NumberFormatException.
	 */
	public float getRateBmr() {
		float m = bmr / weight;
		BigDecimal b = new BigDecimal(m);
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}


	/**
	 * Overwritten with the unrounded quotient on every getBmi call, so a value passed to setBmi
	 * does not survive the next read.
	 */
	private float bmi ; //bmi值  Kg/平方米
	/**
	 * The bmi, fat, water, bmr, muscle and bone level getters compute their result and never read
	 * these fields; getLevelVisceralFat overwrites its field; only levelWeight is returned as
	 * stored.
	 */
	private int levelBmi ; //bmi级别
	private int levelWeight ; //体重级别
	private int levelFat ; //体脂级别
	private int levelWater ; //水分级别
	private int levelBmr ;//基础代谢级别
	private int levelMuscle ; //肌肉级别
	private int levelBone ; //骨骼级别
	private int levelVisceralFat ; //内脏脂肪级别
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTypeDev() {
		return typeDev;
	}

	public void setTypeDev(int typeDev) {
		this.typeDev = typeDev;
	}

	public int getLevleAthlete() {
		return levleAthlete;
	}

	public void setLevleAthlete(int levleAthlete) {
		this.levleAthlete = levleAthlete;
	}

	public int getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(int userGroup) {
		this.userGroup = userGroup;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getRateFat() {
		return rateFat;
	}

	public void setRateFat(float rateFat) {
		this.rateFat = rateFat;
	}

	public float getBone() {
		return bone;
	}

	public void setBone(float bone) {
		this.bone = bone;
	}

	public float getRateBone() {
		return rateBone;
	}

	public void setRateBone(float rateBone) {
		this.rateBone = rateBone;
	}

	public float getMuscle() {
		return muscle;
	}

	public void setMuscle(float muscle) {
		this.muscle = muscle;
	}

	public int getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(int patient_id) {
		this.patient_id = patient_id;
	}

	public float getRateMuscle() {
		return rateMuscle;
	}

	public void setRateMuscle(float rateMuscle) {
		this.rateMuscle = rateMuscle;
	}

	public float getRateWater() {
		return rateWater;
	}

	public void setRateWater(float rateWater) {
		this.rateWater = rateWater;
	}

	public int getVisceralFat() {
		return visceralFat;
	}

	public void setVisceralFat(int visceralFat) {
		this.visceralFat = visceralFat;
	}

	public int getBmr() {
		return bmr;
	}

	public void setBmr(int bmr) {
		this.bmr = bmr;
	}
	
	
	
	
	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public float getBmi() {
		// A height of zero or below becomes 168 and is written back to the field, so this getter
		// changes the object: later getLevelMuscle calls and writeToParcel see 168.
		if (height <= 0) {
			height = 168;
		}
		// Multiplying by 10000 turns centimetres squared into square metres; height * height is
		// int arithmetic and the float weight makes the division float. Weight 70 and height 175
		// give 700000 / 30625 = 22.857..., rounded half-up to 22.9.
		bmi = getWeight() * 10000 / (height * height);
		BigDecimal b = new BigDecimal(bmi);
		return b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public void setBmi(float bmi) {
		this.bmi = bmi;
	}

	/**
	 * Grades the rounded BMI: below 18.5 is 0, up to 24 is 1, up to 28 is 2, 28 and above is 3.
	 * Rounding comes first, so a raw 23.96 becomes 24.0 and lands in level 2; this call also runs
	 * getBmi's height fallback.
	 */
	public int getLevelBmi() {
		int Level = 0;
		float bmiValue = getBmi();
		if (bmiValue < 18.5) {
			Level = 0;
		} else if (bmiValue >= 18.5 && bmiValue < 24) {
			Level = 1;
		} else if (bmiValue >= 24 && bmiValue < 28) {
			Level = 2;
		} else if (bmiValue >= 28) {
			Level = 3;
		}

		return Level;
	}

	/**
	 * Sex 1 uses the first table and every other sex value the second, each split into ages 18-39,
	 * 40-59 and 60 up; ages below 18 return 0. For example sex 1, age 45 and rateFat 18.5 fall in
	 * the 17-22 band and return 2.
	 */
	public int getLevelFat() { // 体脂等级五级
		int Level = 0;
		if (sex == 1) {
			if (age >= 18 && age <= 39) {
				if (rateFat < 10) {
					Level = 0;
				} else if (rateFat >= 10 && rateFat < 16) {
					Level = 1;
				} else if (rateFat >= 16 && rateFat < 21) {
					Level = 2;
				} else if (rateFat >= 21 && rateFat < 26) {
					Level = 3;
				} else if (rateFat >= 26) {
					Level = 4;
				}
			} else if (age >= 40 && age <= 59) {
				if (rateFat < 11) {
					Level = 0;
				} else if (rateFat >= 11 && rateFat < 17) {
					Level = 1;
				} else if (rateFat >= 17 && rateFat < 22) {
					Level = 2;
				} else if (rateFat >= 22 && rateFat < 27) {
					Level = 3;
				} else if (rateFat >= 27) {
					Level = 4;
				}
			} else if (age >= 60) {
				if (rateFat < 13) {
					Level = 0;
				} else if (rateFat >= 13 && rateFat < 19) {
					Level = 1;
				} else if (rateFat >= 19 && rateFat < 24) {
					Level = 2;
				} else if (rateFat >= 24 && rateFat < 29) {
					Level = 3;
				} else if (rateFat >= 29) {
					Level = 4;
				}
			}
		} else {
			if (age >= 18 && age <= 39) {
				if (rateFat < 20) {
					Level = 0;
				} else if (rateFat >= 20 && rateFat < 27) {
					Level = 1;
				} else if (rateFat >= 27 && rateFat < 34) {
					Level = 2;
				} else if (rateFat >= 34 && rateFat <= 39) {
					Level = 3;
				} else if (rateFat >= 39) {
					Level = 4;
				}
			} else if (age >= 40 && age <= 59) {
				if (rateFat < 21) {
					Level = 0;
				} else if (rateFat >= 21 && rateFat < 28) {
					Level = 1;
				} else if (rateFat >= 28 && rateFat < 35) {
					Level = 2;
				} else if (rateFat >= 35 && rateFat < 40) {
					Level = 3;
				} else if (rateFat >= 40) {
					Level = 4;
				}
			} else if (age >= 60) {
				if (rateFat < 22) {
					Level = 0;
				} else if (rateFat >= 22 && rateFat < 29) {
					Level = 1;
				} else if (rateFat >= 29 && rateFat < 36) {
					Level = 2;
				} else if (rateFat >= 36 && rateFat < 41) {
					Level = 3;
				} else if (rateFat >= 41) {
					Level = 4;
				}
			}
		}
		return Level;
	}

	public void setLevelFat(int levelFat) {
		this.levelFat = levelFat;
	}

	/**
	 * Sex 0 uses the inclusive window 45-60, every other sex value 55-65; below it is 0, above it
	 * 2, so the initial 1 is always replaced. Sex 1 with rateWater 66 returns 2.
	 */
	public int getLevelWater() { // 水分率等级3级
		int Level = 1;
		if (sex == 0) {
			if (rateWater < 45) {
				Level = 0;
			} else if (rateWater >= 45 & rateWater <= 60) {
				Level = 1;
			} else {
				Level = 2;
			}
		} else {
			if (rateWater < 55) {
				Level = 0;
			} else if (rateWater >= 55 & rateWater <= 65) {
				Level = 1;
			} else {
				Level = 2;
			}
		}
		return Level;
	}

	public void setLevelBmr(int levelBmr) {
		this.levelBmr = levelBmr;
	}

	/**
	 * Picks one threshold per sex and age band (18-29, 30-49, 50-69, 70 up) and compares bmr with
	 * it; sex values other than 1 and 0, or ages of 17 and below, return 0. Sex 0, age 35 and bmr
	 * 1200 exceed 1170 and return 2.
	 */
	public int getLevelBmr() { // 基础代谢 三级
		int Level = 0;
		if (sex == 1) {
			if (17 < age && age < 30) {
				if (bmr < 1550) {
					Level = 0;
				} else if (bmr == 1550) {
					Level = 1;
				} else if (bmr > 1550) {
					Level = 2;
				}
			} else if (29 < age && age < 50) {
				if (bmr < 1500) {
					Level = 0;
				} else if (bmr == 1500) {
					Level = 1;
				} else if (bmr > 1500) {
					Level = 2;
				}
			} else if (49 < age && age < 70) {
				if (bmr < 1350) {
					Level = 0;
				} else if (bmr == 1350) {
					Level = 1;
				} else if (bmr > 1350) {
					Level = 2;
				}
			} else if (69 < age) {
				if (bmr < 1220) {
					Level = 0;
				} else if (bmr == 1220) {
					Level = 1;
				} else if (bmr > 1220) {
					Level = 2;
				}
			}
		} else if (sex == 0) {
			if (17 < age && age < 30) {
				if (bmr < 1210) {
					Level = 0;
				} else if (bmr == 1210) {
					Level = 1;
				} else if (bmr > 1210) {
					Level = 2;
				}
			} else if (29 < age && age < 50) {
				if (bmr < 1170) {
					Level = 0;
				} else if (bmr == 1170) {
					Level = 1;
				} else if (bmr > 1170) {
					Level = 2;
				}
			} else if (49 < age && age < 70) {
				if (bmr < 1110) {
					Level = 0;
				} else if (bmr == 1110) {
					Level = 1;
				} else if (bmr > 1110) {
					Level = 2;
				}
			} else if (69 < age) {
				if (bmr < 1010) {
					Level = 0;
				} else if (bmr == 1010) {
					Level = 1;
				} else if (bmr > 1010) {
					Level = 2;
				}
			}
		}
		return Level;
	}

	public void setLevelWater(int levelWater) {
		this.levelWater = levelWater;
	}

	public void setLevelBmi(int levelBmi) {
		this.levelBmi = levelBmi;
	}

	/**
	 * The range depends on sex and height: sex 1 splits at below 160, 160-170 and above 170, sex 0
	 * at below 150, 150-160 and above 160; other sex values return 0. Sex 0, height 165 and
	 * rateMuscle 40 fall inside 36.4-42.5 and return 1.
	 */
	public int getLevelMuscle() { // 肌肉率 三级
		int Level = 0;
		if (1 == this.sex) {
			if (height < 160) {
				if (rateMuscle < 38.5) {
					Level = 0;
				} else if (38.5 <= rateMuscle && rateMuscle <= 46.5) {
					Level = 1;
				} else if (46.5 < rateMuscle) {
					Level = 2;
				}
			} else if (160 <= height && height <= 170) {
				if (rateMuscle < 44) {
					Level = 0;
				} else if (44 <= rateMuscle && rateMuscle <= 52.4) {
					Level = 1;
				} else if (52.4 < rateMuscle) {
					Level = 2;
				}
			} else if (170 < height) {
				if (rateMuscle < 49.4) {
					Level = 0;
				} else if (49.34 <= rateMuscle && rateMuscle <= 59.4) {
					Level = 1;
				} else if (59.4 < rateMuscle) {
					Level = 2;
				}
			}
		} else if (this.sex == 0) {
			if (height < 150) {
				if (rateMuscle < 29) {
					Level = 0;
				} else if (29 <= rateMuscle && rateMuscle <= 34.7) {
					Level = 1;
				} else if (34.7 < rateMuscle) {
					Level = 2;
				}
			} else if (150 <= height && height <= 160) {
				if (rateMuscle < 32.8) {
					Level = 0;
				} else if (32.8 <= rateMuscle && rateMuscle <= 37.4) {
					Level = 1;
				} else if (37.4 < rateMuscle) {
					Level = 2;
				}
			} else if (160 < height) {
				if (rateMuscle < 36.4) {
					Level = 0;
				} else if (36.4 <= rateMuscle && rateMuscle <= 42.5) {
					Level = 1;
				} else if (42.5 < rateMuscle) {
					Level = 2;
				}

			}
		}
		return Level;
	}

	public void setLevelMuscle(int levelMuscle) {
		this.levelMuscle = levelMuscle;
	}

	/**
	 * The range depends on sex and body weight and is inclusive at both ends; sex values other
	 * than 1 and 0 return 0. Sex 1, weight 72.5 and bone 3.6 use 2.4-3.5 and return 2, while bone
	 * exactly 3.5 returns 1.
	 */
	public int getLevelBone() { // 骨骼 三级
		int Level = 0;
		if (1 == this.sex) {
			if (weight < 60) {
				if (bone < 2) {
					Level = 0;
				} else if (2 <= bone && bone <= 3) {
					Level = 1;
				} else if (3 < bone) {
					Level = 2;
				}
			} else if ((60 <= weight) && (weight <= 75)) {
				if (bone < 2.4) {
					Level = 0;
				} else if (2.4 <= bone && bone <= 3.5) {
					Level = 1;
				} else if (3.5 < bone) {
					Level = 2;
				}
			} else if (75 < weight) {
				if (bone < 2.7) {
					Level = 0;
				} else if (2.7 <= bone && bone <= 3.8) {
					Level = 1;
				} else if (3.8 < bone) {
					Level = 2;
				}
			}
		} else if (sex == 0) {
			if (weight < 45) {
				if (bone < 1.5) {
					Level = 0;
				} else if (1.5 <= bone && bone <= 2.2) {
					Level = 1;
				} else if (2.2 < bone) {
					Level = 2;
				}
			} else if ((45 <= weight) && (weight <= 60)) {
				if (bone < 1.9) {
					Level = 0;
				} else if (1.9 <= bone && bone <= 2.5) {
					Level = 1;
				} else if (2.5 < bone) {
					Level = 2;
				}
			} else if (60 < weight) {
				if (bone < 2.2) {
					Level = 0;
				} else if (2.2 <= bone && bone <= 2.8) {
					Level = 1;
				} else if (2.8 < bone) {
					Level = 2;
				}
			}
		}
		return Level;
	}

	public void setLevelBone(int levelBone) {
		this.levelBone = levelBone;
	}

	/**
	 * Stores the result in levelVisceralFat as well as returning it: 9 or below, negatives
	 * included, is 0, 10 to 14 is 1, 15 or above is 2.
	 */
	public int getLevelVisceralFat() {//内脏脂肪
		levelVisceralFat = 0;
		if(visceralFat <= 9 ){
			levelVisceralFat = 0;
		}else if(visceralFat >= 10 && visceralFat <= 14) {
			levelVisceralFat = 1;
		}else {
			levelVisceralFat = 2;
		}
		
		return levelVisceralFat;
	}

	public void setLevelVisceralFat(int levelVisceralFat) {
		this.levelVisceralFat = levelVisceralFat;
	}

	
	/**
	 * Computes nothing: returns only what setLevelWeight stored, 0 by default.
	 */
	public int getLevelWeight() {
		return levelWeight;
	}

	public void setLevelWeight(int levelWeight) {
		this.levelWeight = levelWeight;
	}

	/**
	 * Sorts by timestamp descending, newest first, with equal timestamps comparing as 0; this at
	 * 200 against another at 100 returns -1, placing this first. A null argument throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(WeightInfo another) {
		int flag = 0;
		if(another.timestamp > timestamp){
			flag = 1;
		}else if(another.timestamp <timestamp){
			flag = -1;
		}
		return flag;
	}

	public WeightInfo() {
		super();
	}
	
	
	/**
	 * Reads the 17 values in exactly writeToParcel's order; changing one side without the other
	 * misreads every later field. patient_id, muscle, bmi and the level fields are not carried and
	 * arrive as 0.
	 */
	public WeightInfo(Parcel in) {
		this.id = in.readInt();
		this.typeDev = in.readInt();
		this.levleAthlete = in.readInt();
		this.userGroup = in.readInt();
		this.sex = in.readInt();
		this.age = in.readInt();
		this.height = in.readInt();
		this.weight = in.readFloat();
		this.rateFat = in.readFloat();
		this.bone = in.readFloat();
		this.rateBone = in.readFloat();
		this.rateMuscle = in.readFloat();
		this.rateWater = in.readFloat();
		this.visceralFat =in.readInt();
		this.bmr =in.readInt();
		this.source = in.readInt();
		this.timestamp =in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes seven ints, six floats, three ints and one long, matching the constructor's read
	 * order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.typeDev);
		dest.writeInt(this.levleAthlete);
		dest.writeInt(this.userGroup);
		dest.writeInt(this.sex);
		dest.writeInt(this.age);
		dest.writeInt(this.height);
		dest.writeFloat(this.weight);
		dest.writeFloat(this.rateFat);
		dest.writeFloat(this.bone);
		dest.writeFloat(this.rateBone);
		dest.writeFloat(this.rateMuscle);
		dest.writeFloat(this.rateWater);
		dest.writeInt(this.visceralFat);
		dest.writeInt(this.bmr);
		dest.writeInt(this.source);
		dest.writeLong(this.timestamp);
	}
	/**
	 * Android's Parcelable mechanism looks up this public static field to rebuild instances;
	 * createFromParcel delegates to the Parcel constructor and newArray only allocates an empty
	 * array.
	 */
	public static final Creator<WeightInfo> CREATOR = new Creator<WeightInfo>(){

		@Override
		public WeightInfo createFromParcel(Parcel source) {
			
			return new WeightInfo(source);
		}

		@Override
		public WeightInfo[] newArray(int size) {
			return new WeightInfo[size];
		}
		
	};

}
