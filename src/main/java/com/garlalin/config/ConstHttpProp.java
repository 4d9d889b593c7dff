/*
 * Groups fixed values for networking and storage: cache modes, storage locations, data-type codes,
 * base hosts, and full page or API addresses for production and the sandbox. Several addresses are
 * built from clinic_base_url, so editing that one field moves clinic_url, agreement_url and
 * mallh5_url together. Every field is a compile-time constant that callers inline, so they must be
 * rebuilt after a change.
 */
package com.garlalin.config;

public class ConstHttpProp {
	// 缓存模式
	public static final int CACHE_MODE_AUTO = 0;
	/**
	 * The three cache modes are distinct ints from 0 to 2, so they can be compared with == or used
	 * in a switch.
	 */
	public static final int CACHE_MODE_ONLY_CACHE = 1;
	public static final int CACHE_MODE_NO = 2;

	/**
	 * Declared long with the L suffix, so it compares against long lengths without a cast.
	 */
	public static final long IMAGE_MAX_SIZE = 65536L;

	// 内部存储类型
	public static final int INTERNAL_TYPE_FILE = 1;
	public static final int INTERNAL_TYPE_CACHE = 2;

	// 存储位置
	public static final int STORAGE_UNKNOWN = -1;
	/**
	 * STORAGE_UNKNOWN uses -1, so it cannot collide with the positive internal and external codes.
	 */
	public static final int STORAGE_INTERNAL = 1;
	public static final int STORAGE_EXTERNAL = 2;

	// 数据类型
	public static final int TYPE_FILE = 500;
	public static final int TYPE_JSON = 1000;
	public static final int TYPE_IMAGE = 5000;

    // 推送别名前缀
    public static final String JPUSH_ALIAS="patient_";
	// 正常环境的网址
	public static final String base_url = "healthportal.example";
	// 开发环境的网址
	public static final String dev_base = "sandbox.example";
	public static final int test = 0;
	// 商城搜索
	public static final String mallh5_search_base_url = "https://ec.healthportal.example";
	public static final String mallh5_search_url = "https://ec.healthportal.example/mall/products/search";

	public final static String image_root_url = "https://shop-assets.example/";
	public final static String dev_url = "https://dev.sandbox.example/";

	public final static String clinic_base_url_dev = "https://dev.sandbox.example/";
	public final static String clinic_base_url = "https://work.healthportal.example/";
	/**
	 * Appends an API path to clinic_base_url; that base already ends in a slash, so no separator
	 * is added here.
	 */
	public final static String clinic_url = clinic_base_url + "api/v4/";

	public final static String vip_grouth = "https://login.healthportal.example/vip/grouth";

	// 登录地址
	public final static String login_url = "https://login.healthportal.example/";

	// 优惠券领取
	public final static String bonus_url = "https://work.healthportal.example/pages/bonus/";

	// 会员专享
	public final static String vip_index = "https://login.healthportal.example/vip/index";

	// 会员常见问题
	public final static String common_problem_url = "https://work.healthportal.example/pages/questions";

	// 在线服务协议
	public final static String agreement_url = clinic_base_url+ "agreement.html";

	public final static String diet_measure = "https://diet.sandbox.example/weight.html";

	public static final String mall_url = "https://mmall.healthportal.example";
	public static final String ymall_url = "https://ymall.healthportal.example";
	public static final String mallh5_url = clinic_base_url+"mall";
	public static final int glucose_device_goods_id = 3;

	/**
	 * A two-character String rather than an int, so the leading zero is kept.
	 */
	public static final String union_pay_code = "00";
	// 支付宝支付校验
	public static final String alipay = "https://work.healthportal.example/papi/apppay/alipay_verify";
	// 物流详情
	public static final String logistics_url = "https://work.healthportal.example/expresses/detail?order_sn=";

	/**
	 * Stops right after version=, so the caller appends the app version.
	 */
	public final static String change_log= "https://work.healthportal.example/pages/change_logs?client=patient&os=android&version=";
	public static final String glucose_meter = "https://ec.healthportal.example/mall/activities/glucose_meter";
	
	public static final String ph_mall = "https://ec.healthportal.example/mall/activities/test_paper";
	public final static String new_features_url = "https://work.healthportal.example/pages/new_features";
	public final static String point_tasks = "https://work.healthportal.example/point_tasks";
	public final static String writings_recommend = "https://work.healthportal.example/app_writings/recommends";

	//计步积分赚取详情
	public final static String step_point_tasks_details = "https://work.healthportal.example/point_tasks/step_counter";
	public static final String invites_inviter = "https://work.healthportal.example/invites/inviter";

	// 饮食记录
	public static final String get_dailyDiet_record="dietrecord/getDailyDietRecord";

	//饮食指导今日精选
	public static final String dailyFeaturedPosts="user/dailyFeaturedPosts";

	public static final String blood_pressure_meter = "https://ec.healthportal.example/mall/activities/blood_pressure_meter";
	//血压计
	public static final int blood_pressure_goods_id = 26247;
}
