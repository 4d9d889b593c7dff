package com.garlalin.bean;

/**
 * 系统消息的扩展内容（消息扩展字段 ExtMsgInfo.system）
 */
public class MsgSystem {
}
