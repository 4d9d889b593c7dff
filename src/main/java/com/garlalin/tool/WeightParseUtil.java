/*
 * Decodes a 16-byte body measurement reading, passed in as a hex string, into either a WeightInfo
 * bean (parseToWeightInfo) or seven labeled display strings (parse). It also holds level labels,
 * advice texts, property explanations and color resources for presenting those values. Both
 * decoders first call hexStringToBytes, then read fixed byte offsets. Byte 0 picks the weight
 * scale factor, and the later bytes hold fat, bone, muscle, visceral fat, water and BMR. The
 * static dfc formatter is shared by every call to parse.
 */
package com.garlalin.tool;

import com.garlalin.R;
import com.garlalin.bean.WeightInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WeightParseUtil {
    /**
     * Pattern #.# prints at most one decimal and drops a trailing zero, so 67.0 prints as "67" and
     * 55.36 as "55.4".
     */
    private static DecimalFormat dfc = new DecimalFormat("#.#");

    public static final String[] bmiLevelArray = new String[]{
            "偏瘦","健康","偏胖","严重偏胖",
    };
    public static final String[] weightLevelArray = new String[]{
            "偏轻","标准","偏重",
    };
    public static final String[] fatLevelArray = new String[]{
            "偏瘦","健康","偏胖","轻度偏胖","严重偏胖",
    };
    public static final String[] muscleLevelArray = new String[]{
            "偏低","正常","偏高",
    };
    public static final String[] waterLevelArray = new String[]{
            "偏低","正常","偏高",
    };

    public static final String[] boneLevelArray = new String[]{
            "偏轻","标准","偏重",
    };
    public static final String[] bmrLevelArray = new String[]{
            "偏低","健康","优秀",
    };
    public static final String[] visceralFatLevelArray = new String[]{
            "正常","偏高","严重偏高",
    };
    public static final String[] visceralFatTipsArray = new String[]{
            "您的内脏脂肪很标准，请继续保持。",
            "请持续保持均衡的饮食和适当的运动，以正常值范围为目标，进行适当的运动和限制卡洛里。",
            "请积极参加运动和限制饮食，必要时请咨询医师。",
    };
    /**
     * Five texts, matching the five entries of fatLevelArray in count; the last three are
     * identical.
     */
    public static final String[] fatTipsArray = new String[]{
            "请营养饮食，多锻炼身体，保证睡眠，别的没什么特殊。",
            "您的脂肪很标准，请继续保持。",
            "请注意饮食，平时少吃油腻、辛辣刺激和甜食等热量高的食物，多吃绞股蓝、苦瓜、芹菜等清肝降脂的食物，配合合理的运动，消耗身体的脂肪含量。",
            "请注意饮食，平时少吃油腻、辛辣刺激和甜食等热量高的食物，多吃绞股蓝、苦瓜、芹菜等清肝降脂的食物，配合合理的运动，消耗身体的脂肪含量。",
            "请注意饮食，平时少吃油腻、辛辣刺激和甜食等热量高的食物，多吃绞股蓝、苦瓜、芹菜等清肝降脂的食物，配合合理的运动，消耗身体的脂肪含量。",
    };
    public static final String[] muscleTipsArray = new String[]{
            "请增加力量训练和运动，合理饮食，多吃蔬菜、粗粮等富含纤维素的食品，多吃水果，多喝水。",
            "请继续保持适量运动和合理饮食。",
            "请多做有氧运动，适当减少力量锻炼。",
    };
    public static final String[] bmrTipsArray = new String[]{
            "建议要注意营养的全面，合理，均衡摄入，多增加其他营养，如优质高蛋白，如鸡蛋，牛肉，牛奶，还要多做运动。",
            "保持基础代谢率最有效的方式是每日都进行一些低强度的运动，如步行和慢跑等。",
            "建议要注意营养的全面，合理，均衡摄入，多增加其他营养，如优质高蛋白，如鸡蛋，牛肉，牛奶，还要多做运动。",
    };
    /**
     * Explanation texts keyed by property name, filled once in the static block below; most values
     * begin with a space.
     */
    public static final Map<String, String> propertyTips = new HashMap<String, String>();
    static {
        propertyTips.put("bmi", "BMI是目前国际上常用的衡量人体胖瘦程度以及是否健康的一个标准。主要用于统计用途，当我们需要比较及分析一个人的体重对于不同高度的人所带来的健康影响时，BMI值是一个中立而可靠的指标。");
        propertyTips.put("weight", " 裸体或穿着已知重量的工作衣称量得到的身体重量。");
        propertyTips.put("fat", " 体脂肪率是指你身体内所有脂肪组织的质量与体重的比值（主要为皮下脂肪和内脏脂肪），体脂率较之BMI来说能更好的说明一个人的“胖瘦”情况，体重过大不一定胖，体脂高才是真正的“胖”。另外，体脂率低不能代表你的身体状况良好，它只能证明你是个“瘦子”，其他的什么也证明不了。");
        propertyTips.put("muscle", " 肌肉是您身体消耗热量的主力军，增加肌肉量能让您更快的消耗热量，以最健康的方式减掉多余的脂肪和体重。");
        propertyTips.put("water", " 身体水分占体重的百分比，此数据和肌肉量有着极其密切的关系，因为肌肉中含大量水分(大概70%），这项指标能够反应减重的方式是否正确，如果体水分率下降，不但有损健康，更会令体脂肪率上升。");
        propertyTips.put("bone", " 综合了肌肉量和基础代谢率来评价您身体状态指标，仅供参考。");
        propertyTips.put("visceralfat", " 内脏脂肪是人体脂肪中的一种，与皮下脂肪（也就是我们平时所了解的身体上可以摸得到的“肥肉”） 不同，它围绕着人的脏器，主要存在于腹腔内，内脏脂肪对我们的健康意义重大。");
        propertyTips.put("metabolism", " 基础代谢率是指人体在静止状态下就会消耗的热量，基础代谢率越高，所消耗的热量就会越多，也就越不容易发胖。");
    }

    /**
     * Five color resources, the same count as fatLevelArray, running from body_low to
     * body_xx_high.
     */
    public static final int[] level_colors = new int[]{
            R.color.body_low,
            R.color.body_normal,
            R.color.body_high,
            R.color.body_x_high,
            R.color.body_xx_high,};
    public static final int[] visceral_fat_colors = new int[]{
            R.color.body_normal,
            R.color.body_high,
            R.color.body_x_high,
    };
    /**
     * The last two entries are both body_normal, so the two upper BMR bands share one color.
     */
    public static final int[] bmr_colors = new int[]{
            R.color.body_low,
            R.color.body_normal,
            R.color.body_normal,
    };

    /**
     * content must hold at least 32 hex digits (16 bytes). Null or empty input makes
     * hexStringToBytes return null, so data[0] throws NullPointerException, and shorter input
     * throws ArrayIndexOutOfBoundsException.
     */
    public static WeightInfo parseToWeightInfo(String content){
        byte[] data = WeightParseUtil.hexStringToBytes(content);
        WeightInfo weightInfo = new WeightInfo();
        //设备
        int typeCode = data[0] & 0xFF;
        // The default of 1 stays when byte 0 matches none of the four known codes.
        weightInfo.setTypeDev(1);
        if (typeCode == 0xCF) {
            weightInfo.setTypeDev(1);
        } else if (typeCode == 0xCE) {
            weightInfo.setTypeDev(2);
        } else if (typeCode == 0xCB) {
            weightInfo.setTypeDev(3);
        } else if (typeCode == 0xCA) {
            weightInfo.setTypeDev(4);
        }
        // Byte 1 packs two 4-bit fields: 0x23 gives level 2 and group 3.
        int level = (data[1] >> 4) & 0x0F;
        int group = (data[1]) & 0x0F;
        weightInfo.setUserGroup(group);
        weightInfo.setLevleAthlete(level);
        // Top bit is sex and the low seven bits are age: 0x9E gives sex 1, age 30.
        int sex = (data[2] >> 7) & 0x01;
        weightInfo.setSex(sex);
        int age = data[2] & 0x7F;
        weightInfo.setAge(age);
        int height = data[3] & 0xFF;
        weightInfo.setHeight(height);
        // Big-endian 16-bit value whose high byte is not masked, so it sign-extends. 0x02 0x9E
        // gives 670, but 0xFF 0x38 gives -200, which the absolute value below turns into 200.
        int weight = (data[4] << 8) | (data[5] & 0xFF);

        // Scale by device: 0xCF, 0xCE and unknown codes use tenths, 0xCB hundredths, 0xCA
        // thousandths. So a raw 670 reads 67.0 kg, or 6.7 under 0xCB.
        float scale=0.1f;
        if (typeCode == 0xCF) {
            scale=0.1f;
        } else if (typeCode == 0xCE) {
            scale=0.1f;
        } else if (typeCode == 0xCB) {
            scale=0.01f;
        } else if (typeCode == 0xCA) {
            scale=0.001f;
        }
        float weightRec = scale * weight;

        if (weightRec < 0) {
            weightRec = -1 * weightRec;
        }
        // setScale(1, HALF_UP) rounds the float's exact binary value to one decimal, removing
        // float noise such as 67.00001.
        BigDecimal bd=new BigDecimal(weightRec);
        weightInfo.setWeight(bd.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue());
        // Fat percentage in tenths: 0x00 0xDC (220) gives 22.0.
        int zhifang = (data[6] << 8) | (data[7] & 0xFF);
        float zhifangRate = (float) (zhifang * 0.1);
        if (zhifangRate < 0) {
            zhifangRate = -1 * zhifangRate;
        }
        BigDecimal bd1=new BigDecimal(zhifangRate);
        weightInfo.setRateFat(bd1.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue());
        int guge = data[8] & 0xFF;
        if (guge < 0) {
            guge = -1 * guge;
        }
        // Bone mass as a percentage of weight: byte value 25 is 2.5 kg, which at 67.0 kg gives
        // about 3.73, stored as 3.7. A zero weight makes this infinite or NaN, and new BigDecimal
        // then throws NumberFormatException.
        float gugeRate = (float) (guge * 0.1 / weightRec) * 100f;
        BigDecimal bd2=new BigDecimal(guge * 0.1f);
        weightInfo.setBone(bd2.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue());
        BigDecimal bd3=new BigDecimal(gugeRate);
        weightInfo.setRateBone(bd3.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue());
        int jirou = (data[9] << 8) | (data[10] & 0xFF);
        float jirouRate = (float) (jirou * 0.1);
        if (jirouRate < 0) {
            jirouRate = -1 * jirouRate;
        }
        BigDecimal bd4=new BigDecimal(jirouRate);
        weightInfo.setRateMuscle(bd4.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue());
        // One unsigned byte, stored unscaled as an integer level.
        int neizang = data[11] & 0xFF;
        int neizanglevel = neizang * 1;
        weightInfo.setVisceralFat(neizanglevel);
        int water = (data[12] << 8) | (data[13] & 0xFF);
        float waterRate = (float) (water * 0.1);
        if (waterRate < 0) {
            waterRate = -1 * waterRate;
        }
        BigDecimal bd5=new BigDecimal(waterRate);
        weightInfo.setRateWater(bd5.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue());

        // Whole kcal with no scaling: 0x05 0xDC gives 1500.
        int hot = (data[14] << 8) | (data[15] & 0xFF);
        if (hot < 0) {
            hot = -1 * hot;
        }
        weightInfo.setBmr(hot);
        weightInfo.setSource(0);
        // The timestamp is the time parsing ran, not a value read from the data.
        weightInfo.setTimestamp(new Date().getTime());
        return weightInfo;
    }

    /**
     * Same byte layout and input requirements as parseToWeightInfo. Output order is weight, bone
     * rate, fat, muscle, water, visceral fat, BMR, with values formatted by dfc instead of rounded
     * through BigDecimal.
     */
    public static String[] parse(String content){
        byte[] data = WeightParseUtil.hexStringToBytes(content);
        //设备
        int typeCode = data[0] & 0xFF;
        int level = (data[1] >> 4) & 0x0F;
        int group = (data[1]) & 0x0F;
        int sex = (data[2] >> 7) & 0x01;
        int age = data[2] & 0x7F;
        int height = data[3] & 0xFF;
        int weight = (data[4] << 8) | (data[5] & 0xFF);

        float scale=0.1f;
        if (typeCode == 0xCF) {
            scale=0.1f;
        } else if (typeCode == 0xCE) {
            scale=0.1f;
        } else if (typeCode == 0xCB) {
            scale=0.01f;
        } else if (typeCode == 0xCA) {
            scale=0.001f;
        }
        float weightRec = scale * weight;

        if (weightRec < 0) {
            weightRec = -1 * weightRec;
        }
        int zhifang = (data[6] << 8) | (data[7] & 0xFF);
        float zhifangRate = (float) (zhifang * 0.1);
        int guge = data[8] & 0xFF;
        // Here a zero weight does not throw: the float division yields infinity or NaN, which dfc
        // formats as text.
        float gugeRate = (float) (guge * 0.1 / weightRec) * 100f;
        int jirou = (data[9] << 8) | (data[10] & 0xFF);
        float jirouRate = (float) (jirou * 0.1);
        int neizang = data[11] & 0xFF;
        int neizanglevel = neizang * 1;
        int water = (data[12] << 8) | (data[13] & 0xFF);
        float waterRate = (float) (water * 0.1);
        int hot = (data[14] << 8) | (data[15] & 0xFF);
        // Each label takes the absolute value, so negative sign-extended readings print positive.
        String[] rec = new String[7];
        rec[0] = "体重:" + dfc.format(weightRec < 0 ? -weightRec : weightRec)
                + "Kg";
        rec[1] = "骨骼:" + dfc.format(gugeRate < 0 ? -gugeRate : gugeRate)
                + "%";
        rec[2] = "脂肪:" + dfc.format(zhifangRate < 0 ? -zhifangRate : zhifangRate)
                + "%";
        rec[3] = "肌肉:" + dfc.format(jirouRate < 0 ? -jirouRate : jirouRate)
                + "%";
        rec[4] = "水分:" + dfc.format(waterRate < 0 ? -waterRate : waterRate)
                + "%";
        rec[5] = "内脏脂肪:" + dfc.format(neizanglevel < 0 ? -neizanglevel : neizanglevel);
        rec[6] =  "BMR:" + dfc.format(hot < 0 ? -hot : hot)+"kcal";
        return rec;
    }

    /**
     * 十六进制字符串转换成byte数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input gives null rather than an empty array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // An odd trailing digit is dropped: "ABC" yields the single byte 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // charToByte returns -1 for a non-hex character, which sign-extends when promoted to
            // int. A bad low digit therefore turns the whole byte into 0xFF, and a bad high digit
            // forces the top nibble to F.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }
    /**
     * byte数组转换成十六进制字符串
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking keeps negative bytes to two digits, so (byte)0xFE gives "FE"; single digits
            // are padded, so 0x0A gives "0A".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            hv = hv.toUpperCase();
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static byte charToByte(char c) {
        // Position of c in the upper-case digit table, or -1 when absent. Lower-case letters are
        // not found, so input must be upper-cased first, as hexStringToBytes does.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
