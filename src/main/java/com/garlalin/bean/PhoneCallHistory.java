package com.garlalin.bean;

/**
 * 电话咨询记录，由 Gson 从 doctors/{id}/callhistories 的 data[] 解析（列表适配器尚缺，暂未读取任何字段）
 */
public class PhoneCallHistory {

}
