/*
 * Groups the optional extras attached to a message: an article, a coupon and a system payload, any
 * of which may be null. It also carries an interception flag that is true unless something sets it
 * to false.
 */
package com.garlalin.bean;

/**
 * 项目名称：DocDoctor 类名称：ExtMsgInfo 类描述：消息扩展字段
 */
public class ExtMsgInfo {

	private ArticleInfo article;

	private MsgCoupon coupon;

    private MsgSystem system;

	/*
	 *
	 * 是否拦截http
	 */
	private boolean http_interception=true;

	public boolean isHttp_interception() {
		return http_interception;
	}

	public void setHttp_interception(boolean http_interception) {
		this.http_interception = http_interception;
	}

	public ArticleInfo getArticle() {
		return article;
	}

	public void setArticle(ArticleInfo article) {
		this.article = article;
	}

	public MsgCoupon getCoupon() {
		return coupon;
	}

	public void setCoupon(MsgCoupon coupon) {
		this.coupon = coupon;
	}

    public MsgSystem getSystem() {
        return system;
    }

    public void setSystem(MsgSystem system) {
        this.system = system;
    }
}
