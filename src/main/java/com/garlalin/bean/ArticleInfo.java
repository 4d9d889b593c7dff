package com.garlalin.bean;

/**
 * 文章消息的扩展内容（消息扩展字段 ExtMsgInfo.article）
 */
public class ArticleInfo {
}
