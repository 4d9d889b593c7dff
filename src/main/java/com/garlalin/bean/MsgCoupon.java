package com.garlalin.bean;

/**
 * 优惠券消息的扩展内容（消息扩展字段 ExtMsgInfo.coupon）
 */
public class MsgCoupon {
}
