/*
 * Holds the relative endpoint paths as String constants, plus one helper that builds a per-doctor
 * path. The paths differ in form: some start with a slash and some don't, some end in a slash or
 * an open query parameter so that a value is appended, and some hold String.format placeholders
 * such as %d and %s that must be filled in order. Every field is a compile-time constant, so its
 * value is inlined into callers. Several names hold an identical value, so editing one leaves its
 * twin unchanged.
 */
package com.garlalin.config;

public class ConstFuncId{

	/**
	 * Its value is a single word with no slash or query, unlike the path entries below.
	 */
	public static final String FUNCTION_ID = "functionId";

	/* ---------------------------USER--------------------- */
	// 登录用户
	public static final String user_login = "/users/login";
	// 语音验证码登录
	public static final String voice_login = "/users/voice_login";
	// 快捷登录
	public static final String users_instant_login = "users/instant_login";
	// 微信授权
	public static final String wechat_authorize = "/users/weixin_authorize";

	// 更新版本参数
	public static final String version = "/version?platform=android";
	// 检测是否注册
	public static final String check_login = "/users/check_login";

	// 个人资料初始化
	public static final String profiles_init = "/profiles/init";
	/**
	 * Shares the /profiles prefix with profiles_init above, and only the last segment differs.
	 */
	public static final String profiles_list = "/profiles/list";

	// 目标
	public static final String target = "/target";

	// 预约的时间段
	public static final String time_slots = "/time_slots/";
	// 预约
	public static final String bookings = "/bookings";
	// 随访
	public static final String followups = "/followups";

	/**
	 * A bare word with no slash on either side, so any separator must come from whatever it is
	 * joined with.
	 */
	public static final String messages = "messages";

	/**
	 * Leading slash but no trailing one, so a segment placed after it needs its own separator.
	 */
	public static final String call = "/call";

	// 问诊、通话记录-历史
	public static final String callhistories = "/callhistories";

	// 问诊、通话记录-查看某一条
	public static final String call_informations = "/call_informations";

	// 问诊、通话记录-查看最新一条
	public static final String call_new = "/call_new";

	/**
	 * Same bare form as messages and departments.
	 */
	public static final String projects = "projects";

	// 科室
	public static final String departments = "departments";

	// 问诊费用
	public static final String compute_consult_price = "/calculate_amount";

	// 医报里面知识文章
	public static final String articles = "/articles/";
	// 医疗活动
	public static final String lives = "/lives/";

	// 我的健康报告
	public static final String healthreport = "/healthreport";

	// 我的医生
	public static final String doctors = "doctors/";
	
	/**
	 * clinic is also the prefix of clinic_list and clinic_infolist below, while clinic_areas
	 * further down drops the leading slash.
	 */
	public static final String clinic = "/clinic";

	public static final String clinic_list = "/clinic/list";

	/**
	 * Starts with a slash, while the doctors field above and search_text do not, so the two forms
	 * can't be swapped without checking how each is joined.
	 */
	public static final String doctors_consultlist = "/doctors/consultlist";

	/**
	 * Shares the /doctors prefix with doctors_consultlist and doctors_infolist_mixed.
	 */
	public static final String doctors_infolist = "/doctors/infolist";

	public static final String doctors_infolist_mixed = "/doctors/infolist_mixed_all_line";

	/**
	 * The name says infolist, but the value is the clinic doctors path, so search by value, not by
	 * name, when tracing its use.
	 */
	public static final String clinic_infolist = "/clinic/doctors";

	/**
	 * search_text and general_search both live under doctors/ and both omit the leading slash.
	 */
	public static final String search_text = "doctors/search_text";

	// 绑定
	public static final String myself_bind_doctor = "/myself/bind_doctor";
	// 解绑
	public static final String myself_unbind_doctor = "/myself/unbind_doctor";

	// 编辑名字
	public static final String myself_name = "/myself/name";
	// 编辑昵称
	public static final String myself_nickname = "/myself/nickname";
	// 头像
	public static final String myself_avatar = "/myself/avatar";
	// 手机号
	public static final String myself_phone = "/myself/phone";
	// 绑定设备
	public static final String myself_bind_device = "/myself/bind_device";
	
	// 绑定电话
	public static final String bind_phone = "/myself/mobile_num";
	
	// 记录图表数据
	public static final String charts_records = "/charts/records";
	// 记录列表
	public static final String breath_data_list = "/records";
	// 删除记录
	public static final String delete_breath_record = "/delete_record";
	/**
	 * Holds the same string as delete_breath_record, so both names reach the same path and a
	 * change to one leaves the other as it is.
	 */
	public static final String delete_record = "/delete_record";
	// 曲线图表数据
	public static final String breath_charts = "/charts?type=";
	// 我的设备
	public static final String myself_devices = "/myself/devices";
	// 添加数据
	public static final String add_breath_data = "/create_record";
	
	/*************************** 体脂称数据 *******************************************/
	public static final String profiles_body_fat = "/profiles/body_fat";
	
	/*************************** logs ***************************************/
	public static final String app_logs = "app_logs";
	
	/**
	 * Starts with communities without a slash, whereas the communities field below carries a
	 * leading slash.
	 */
	public static final String home_knowledge_circle = "communities/patient_client_index";
	
	/**
	 * Ends in a slash, so a further segment goes right after it; appending 7, for example, yields
	 * vip/privilege/7.
	 */
	public static final String vip_privilege = "vip/privilege/";
	// 家人与亲戚
	public static final String myself_folks = "/relatives";
	// 解绑设备
	public static final String myself_unbind = "/myself/unbind";
	// 物流详情
	public static final String expresses_detail = "expresses/detail?order_sn=";
	/**
	 * Slashes on both sides, ready for a following segment.
	 */
	public static final String myself_cards = "/myself/cards/";
	/**
	 * No slash at either end, unlike myself_cards just above.
	 */
	public static final String myself_packed_info = "myself/packed_info";
	// 积分历史
	public static final String points_histories = "/points/histories";

	/**
	 * The bare myself segment; the other myself entries hold full subpaths, some with a leading
	 * slash and some without.
	 */
	public static final String myself = "myself";
	public static final String myself_profile = "/myself/profile";
	public static final String myself_reset_easemob_account = "myself/reset_easemob_account";
	/**
	 * From myself_reset_easemob_account down to myself_current_added_points the entries have no
	 * leading slash, unlike myself_profile above.
	 */
	public static final String myself_mobile_num_authenticate = "myself/mobile_num_authenticate";
	public static final String myself_step_records = "myself/step_records";
	public static final String myself_weixin_authenticate = "myself/weixin_authenticate";
	public static final String myself_checkin = "myself/checkin";
	public static final String myself_footprint = "myself/footprint";
	public static final String myself_point = "myself/point";
	public static final String myself_current_added_points = "myself/current_added_points";
	// 商城地址
	public static final String my_mall_url = "/myself/mall_url";

	/**
	 * Leading slash like myself_profile, unlike the slash-free myself group before it.
	 */
	public static final String myself_skip_bind = "/myself/skip_bind";

	// 获取所有检测记录详情
	public static final String records = "/records";
	
	/**
	 * Lives under tweets/, the prefix that community_dynamic holds on its own.
	 */
	public static final String dynamic_message = "tweets/notifications";
	/**
	 * Ends in a slash so a segment can follow; appending 15 gives tweets/15.
	 */
	public static final String community_dynamic = "tweets/";
	public static final String communities = "/communities";
	 
	// 个人收藏
	public static final String collect = "collect/";
	// 个人收藏类别
	public static final String collect_category = "collect/category";
	/**
	 * ads keeps a leading slash, while ads_new further down does not.
	 */
	public static final String ads = "/ads";
	
	//报表统计
	public static final String records_chart = "/records/chart";
	
	public static final String doctors_landing = "doctors/landing";
	
	public static final String ads_new = "ads/new";
	
	/**
	 * apps_activate and point_tasks are bare relative paths with no leading slash.
	 */
	public static final String apps_activate = "apps/activate";
	
	/**
	 * ConstHttpProp has a field of the same name that holds a full address, so the two must be
	 * told apart by their class name.
	 */
	public static final String point_tasks = "point_tasks";
	
	/**
	 * Its yuyue_orders prefix is shared with free_consult_service_start below.
	 */
	public static final String yuyue_orders = "yuyue_orders/buy";
	
	/**
	 * Sits under /other, the same prefix as getRegionInfo and several mall entries.
	 */
	public static final String feedback = "/other/feedback";
	
	/**
	 * Bare prefix shared by respirators_create_record and respirators_records further down.
	 */
	public static final String respirators = "respirators";
	
	/**
	 * Builds the path by concatenation: '/' is a char, but the left side is already a String, so
	 * it is appended as text, and doctor_id 42 gives doctors/42/kindness. A negative id is
	 * inserted as is, minus sign included.
	 */
	public static final String weChatPay(int doctor_id){  
	    return "doctors" + '/' + doctor_id + '/' + "kindness";  
	} 
	
	//分享成功后回调
	public static final String share_succes_callback = "user/shareSuccessCallBack";

	/**
	 * Leading slash and a single segment, like call and target.
	 */
	public static final String online_detail = "/online_detail";

	/**
	 * Bare prefix that anamneses_images below extends.
	 */
	public static final String anamneses = "anamneses";
	/**
	 * Ends in a slash; medicines_catelog and medicines_query share this /prescriptions/medicines
	 * prefix.
	 */
	public static final String medicines = "/prescriptions/medicines/";
	public static final String medicines_catelog = "/prescriptions/medicines/catalog";
	/**
	 * Sits under /medicines, not under /prescriptions/medicines like the two entries above.
	 */
	public static final String medicines_sub_types = "/medicines/sub_types";

	// 获取已订阅的疾病领域
	public static final String essence_mydynamic = "tweets/myself";

	// 获取疾病领域标签
	public static final String essenceentry = "tweets/scream/tags";

	// 订阅病情领域
	public static final String essence_disease_tag = "tweets/scream?tag=";
	
	// 体检单新接口
	public static final String anamneses_images = "anamneses/images";
	
	// 意见
	public static final String feedback_images = "/feedback/images";
	
	// 在线咨询
	public static final String im_air_flows =  "im_orders/air_flows";
	// 在线咨询Custom
	public static final String im_air_flows_custom =  "im_orders/air_flows_customer_service_version";
	
	public static final String my_free_consult_service = "im_orders/is_consulting";
	/**
	 * Differs from records and breath_data_list, which both hold /records.
	 */
	public static final String records_list = "records/new_list";
	/**
	 * A bare segment with no separator at either end.
	 */
	public static final String lipid_record = "blood_fats";
	/**
	 * Ends in a slash so a record segment follows; analyze_glucoseRecord uses the same prefix.
	 */
	public static final String update_glucoseRecord = "records/";
	public static final String analyze_glucoseRecord = "records/analyze";
	public static final String respirators_create_record = "respirators/create_record";
	/**
	 * Same respirators prefix as respirators_create_record, and only the last segment changes.
	 */
	public static final String respirators_records = "respirators/records";

	//全维体验服务
	public static final String free_consult_service_start =  "yuyue_orders/air_flow_free_consulting";
	/**
	 * Sits under free_air_flow_consultings, a different prefix from free_consult_service_start.
	 */
	public static final String free_consult_service_info = "free_air_flow_consultings/info";

	/***************以下地址为商城部分*********************/
	// 获取地区信息--实名认证地址选择
	public static final String getRegionInfo = "/other/getRegionInfo";
	// 检测库存
	public static final String checkProductStock = "/product/checkProductStock";
	// 添加收藏
	public static final String addCollect = "/user/addcollect/";
	/**
	 * 获取购物车列表
	 */
	public static final String getShoppingCarByUser = "/shoppingCar/getShoppingCarByUser/";
	/**
	 * 删除购物车商品
	 */
	public static final String deleteShoppingCar = "/shoppingCar/deleteShoppingCar/";
	/**
	 * 获取购物车商品数量
	 */
	public static final String getShoppingCarCountByUser = "/shoppingCar/getShoppingCarCountByUser/";
	/**
	 * 修改购物车
	 */
	public static final String updateShoppingCar = "/shoppingCar/updateShoppingCar/";
	/**
	 * 获取商品分类
	 */
	public static final String getCategoryList = "/product/getCategoryList";
	/**
	 * 商品搜索
	 */
	public static final String getProductListByCategoryId = "/product/getProductListByCategoryId";
	
	/**
	 * 获取省份列表
	 */
	public static final String getProvinces = "/other/getProvinces";
	/**
	 * 获取用户收藏列表
	 */
	public static final String getCollecteList = "/user/getCollecteList/";
	/**
	 * 获取商品信息
	 */
	public static final String product_details = "/product/getProductById/";
	/**
	 * 获取支付方式
	 */
	public static final String getSupportPayments = "/other/getSupportPayments";
	/**
	 * 获取配送方式
	 */
	public static final String getSupportDelivery = "/other/getSupportDelivery";
	/**
	 * 获取用户收藏商品
	 */
	public static final String getCollectGoods = "/user/getCollectGoods/";
	/**
	 * 删除商品收藏
	 */
	public static final String deleteCollect = "/user/deleteCollect/";
	/**
	 * 获取发票列表
	 */
	public static final String getInvoiceList = "/user/getInvoiceList/";
	/**
	 * 添加发票
	 */
	public static final String addInvoice = "/user/addInvoice/";
	/**
	 * 修改发票
	 */
	public static final String updateInvoice = "/user/updateInvoice/";
	/**
	 * 设置默认发票
	 */
	public static final String setDefaultInvoice = "/user/setDefaultInvoice/";
	/**
	 * 删除发票
	 */
	public static final String deleteInvoice = "/user/deleteInvoice/";
	/**
	 * 默认发票信息
	 */
	public static final String getDefaultInvoice = "/user/getDefaultInvoice/";
	/**
	 * 获取默认地址
	 */
	public static final String getDefaultAddress = "/user/getDefaultAddress/";
	/**
	 * 获取地区列表
	 */
	public static final String getRegionList = "/other/getRegionList/";
	/**
	 * 设置默认地址
	 */
	public static final String setDefaultAddress = "/user/setDefaultAddress/";
	/**
	 * 城市列表
	 */
	public static final String getCityList = "/other/getCityList/";
	/**
	 * 添加购物车
	 */
	public static final String addShoppingCar = "/shoppingCar/addShoppingCar/";
	/**
	 * 获取可用优惠券
	 */
	public static final String getCouponList = "/user/getCouponList/";
	/**
	 * 个人中心 获取优惠券数量
	 */
	public static final String getCouponCount = "/user/getCouponCount/";
	
	/**
	 * 我的订单-全部订单	
	 */
	public static final String allOrder = "/order/allOrder";
	
	/**
	 * 订单详情
	 */
	public static final String getOrderDetailById = "/order/getOrderDetailById/";
	
	/**
	 * 个人中心--我的订单--已收货
	 */
	public static final String receivedOrder = "/order/receivedOrder";
	
	/**
	 * 个人中心--我的订单--确认收货
	 */
	public static final String confirmOrder = "/order/confirmOrder";
	
	/**
	 * 个人中心--我的订单--待支付
	 */
	public static final String noPayOrder = "/order/noPayOrder";
	
	/**
	 * 个人中心--我的订单--待收货
	 */
	public static final String noReceiveOrder = "/order/noReceiveOrder";
	
	/**
	 * 个人中心--我的订单--退货单
	 */
	public static final String afterSalesOrder = "/order/returnedOrder";
	
	/**
	 * 个人中心--我的订单--申请售后
	 */
	public static final String applyReturnOrder = "/order/applyReturnOrder/";
	
	/**
	 * 个人中心--我的订单--取消订单
	 */
	public static final String cancelOrder = "/order/cancelOrder";
	
	/**
	 * 个人中心--我的订单--取消自动发货
	 */
	public static final String cancelAutoBind = "/order/cancelAutoBind";
	
	
	/**
	 * 个人中心--我的订单--评价详情
	 */
	public static final String orderDetail = "/order/orderDetail";
	
	/**
	 * 个人中心--我的订单--评价订单
	 */
	public static final String commentOrder = "/order/commentOrder";
	
	/**
	 * 个人中心--我的订单--验证优惠券
	 */
	public static final String redeemCouponByCode = "/user/redeemCouponByCode/";
	
	/**
	 * 个人中心--我的订单--兑换积分订单
	 */
	public static final String integralOrder = "/order/integralExchangeOrder";
	
	
	/**
	 * 个人中心--我的订单--已取消订单列表
	 */
	public static final String cancelledOrder = "/order/cancelledOrder";
	
	/**
	 * 用户等级
	 */
	public static final String getUserRank = "user/getUserRank";
	
	
	/**
	 * 成长值
	 */
	public static final String getGrouthExperience = "/getGrouthExperience";

	/**
	 * 添加地址
	 */
	public static final String addAddress = "/user/addAddress/";

	/**
	 * 删除地址
	 */
	public static final String deleteAddress = "/user/deleteAddress/";

	/**
	 * 修改地址
	 */
	public static final String updateAddress = "/user/updateAddress/";
	/**
	 *  获取地址列表
	 */
	public static final String getAddressList = "/user/getAddressList/";

	/**
	 * 结算
	 */
	public static final String calculateOrder = "/settlement/calculateOrder";

	/**
	 * 评价列表
	 */
	public static final String getComments = "/product/getCommentListByProductId/";

	/**
	 * 文章
	 */
	public static final String getDietArticles = "user/getDietArticles?page=%d&page_size=%d";
	/**
	 * 我的优惠券
	 */
	public static final String getMyCoupons = "/user/getMyCoupons";

	/**
	 * 评价数量
	 */
	public static final String countComments = "/product/countCommentByProductId/";

	/**
	 * 添加评价
	 */
	public static final String addComments = "/product/addComments/";

	/**
	 * 提交订单
	 */
	public static final String submitOrder = "/order/submitOrder";

	/**
	 * 订单支付信息
	 */
	public static final String payOrder = "/order/payOrder";

	/**
	 * 添加评价
	 */
	public static final String addComment = "/product/addComment/";

	/**
	 * 获取评论
	 */
	public static final String getCommentById = "/product/getCommentByProductId/";

	/**
	 * 提交订单
	 */
	public static final String submitLeaseOrder = "/order/submitLeaseOrder";

	/**
	 * 租赁结算
	 */
	public static final String leaseSettlement = "/settlement/leaseSettlement";

	/**
	 * 确认租赁订单
	 */
	public static final String signOrder = "/order/signOrder";
	
	/**
	 * 清空购物车
	 */
	public static final String clearShoppingCar = "/shoppingCar/clearShoppingCar/";
	
	/**
	 * 我的优惠券接口获取已经使用的优惠券
	 */
	public static final String getMyUsedCoupons = "/user/getMyUsedCoupons";

	/**
	 * 分享文章
	 */
	public static final String share_writing = "api/shares";

	/**
	 * 文章列表
	 */
	public static final String baike_list = "writings";

	/**
	 * 新建用药方案
	 */
	public static final String add_solution = "/prescriptions";

	/**
	 * 新建表单
	 */
	public static final String add_solution_form = "/prescriptions/new";

	/**
	 *用药方案编辑提交
	 */
	public static final String edit_solution = "/prescriptions/";

	/**
	 * 编辑表单
	 */
	public static final String edit_solution_form = "/prescriptions/";

	/**
	 * 搜索查询
	 */
	public static final String general_search = "doctors/general_search";
	/**
	 * 药品搜索
	 */
	public static final String medicines_query = "/prescriptions/medicines/search";

	/**
	 * doctors_eminence, doctors_firstrate and landing_with_doctors all sit under doctors/ with no
	 * leading slash.
	 */
	public static final String doctors_eminence = "doctors/eminence";

	public static final String doctors_firstrate = "doctors/firstrate";

	public static final String landing_with_doctors = "doctors/landing_with_doctors";

	/**
	 * 获取用药方案列表(医嘱，服药记录)
	 */
	public static final String medicines_solution_list = "/prescriptions";
	/**
	 * 用药提醒
	 */
	public static final String medicines_solution_add = "/api/myself/medicine_reminders/create";
	/**
	 * 编辑用药提醒
	 */
	public static final String medicines_solution_edit = "/api/myself/medicine_reminders/1";
	/**
	 * 获取随诊用药方案列表
	 */
	public static final String medicines_solution_history = "/prescriptions/history";

	/**
	 * 发表评论
	 */
	public static final String doctors_comments = "doctors/comments";

	/**
	 * 诊所地区
	 */
	public static final String clinic_areas = "clinic/areas";

	/**
	 * 诊所反馈
	 */
	public static final String clinic_feedback = "/feedback";

	/**
	 * 统计项目
	 */
	public static final String config_statistics = "config/statistics";

	/**
	 * The three treatments entries share /myself/treatments, and the last one ends in a slash for
	 * a following segment.
	 */
	public static final String treatments_create = "/myself/treatments/create";
	public static final String treatments_list = "/myself/treatments/list";
	public static final String treatments = "/myself/treatments/";

	/**
	 * 知识
	 */
	public static final String knowledge_baike_list = "writings/tags";
	/**
	 * The writings entries share one prefix with baike_list and knowledge_baike_list.
	 */
	public static final String knowledge_subjects_list = "writings/subjects";
	/**
	 * live_rooms is also the prefix of live_and_willlive_list.
	 */
	public static final String knowledge_pass_live_list = "live_rooms";
	public static final String live_and_willlive_list = "live_rooms/current";

	/**
	 * 血压
	 */
	public static final String hypertension = "hypertension/";
	/**
	 * Adding and listing go under hypertension_redaction, while the combined chart and the table
	 * go under hypertension, so keep the two prefixes apart when editing.
	 */
	public static final String hypertension_add = "hypertension_redaction/add";
	public static final String hypertension_combined_chart = "hypertension/combined_chart";
	public static final String hypertension_combined_dairy = "hypertension_redaction/combined_dairy";
	public static final String hypertension_list = "hypertension_redaction/list";
	public static final String hypertension_table = "hypertension/table";

	/**
	 * 健康监测设备
	 */
	public static final String wellness_add_monitor = "wellness/add_monitor";
	/**
	 * Every wellness entry shares the wellness/ prefix with no leading slash.
	 */
	public static final String wellness_bind_device = "wellness/bind_device";
	public static final String wellness_bind_sn_device = "wellness/bind_sn_device";
	public static final String wellness_devices_and_records = "wellness/devices_and_records";
	public static final String wellness_monitors = "wellness/monitors";
	public static final String wellness_remove_monitor = "wellness/remove_monitor";
	public static final String wellness_unbind_device = "wellness/unbind_device";
	/**
	 * The name starts with update_, but the value sits under wellness/ like the rest of the group.
	 */
	public static final String update_wellness_monitors = "wellness/update_wellness_monitors";

	/**
	 * 饮食记录
	 */
	public static final String dietrecord_addCollectionIngredient = "dietrecord/addCollectionIngredient";
	/**
	 * The dietrecord entries without a placeholder are fixed paths; only those holding %d or %s
	 * need String.format.
	 */
	public static final String dietrecord_addCustomIngredient = "dietrecord/addCustomIngredient";
	public static final String dietrecord_addDietRecord = "dietrecord/addDietRecord";
	public static final String dietrecord_checkCollectionIngredient = "dietrecord/checkCollectionIngredient";
	/**
	 * %d accepts only integral arguments in String.format, so
	 * String.format(dietrecord_checkImmediatelyParticipate, 12) gives
	 * dietrecord/checkImmediatelyParticipate?user_id=12.
	 */
	public static final String dietrecord_checkImmediatelyParticipate = "dietrecord/checkImmediatelyParticipate?user_id=%d";
	public static final String dietrecord_copyDietingPlansToRecord = "dietrecord/copyDietingPlansToRecord";
	public static final String dietrecord_deleteCollectionIngredient = "dietrecord/deleteCollectionIngredient";
	public static final String dietrecord_deleteCustomIngredient = "dietrecord/deleteCustomIngredient";
	public static final String dietrecord_deleteDietRecord = "dietrecord/deleteDietRecord";
	public static final String dietrecord_getCollectionIngredients = "dietrecord/getCollectionIngredients";
	/**
	 * Ends in a slash rather than a placeholder, so whatever follows is appended by concatenation,
	 * not by String.format.
	 */
	public static final String dietrecord_getCollectionIngredientsByPage = "dietrecord/getCollectionIngredientsByPage/";
	public static final String dietrecord_getCommonIngredients = "dietrecord/getCommonIngredients";
	public static final String dietrecord_getCustomIngredients = "dietrecord/getCustomIngredients";
	/**
	 * One %d slot for user_id; an int, long or Integer argument all format the same way.
	 */
	public static final String dietrecord_getDietStructure = "dietrecord/getDietStructure?user_id=%d";
	/**
	 * Two %d slots are filled in order, page first and then page_size, so formatting with 2 and 20
	 * gives dietrecord/getDishes?page=2&page_size=20.
	 */
	public static final String dietrecord_getDishes = "dietrecord/getDishes?page=%d&page_size=%d";
	public static final String dietrecord_getMonthDietRecord = "dietrecord/getMonthDietRecord";
	/**
	 * Mixed specifiers: user_id takes %d and date takes %s, so the second argument may be any
	 * object and is written out with its string form.
	 */
	public static final String dietrecord_getUserDietingPlans = "dietrecord/getUserDietingPlans?user_id=%d&date=%s";
	/**
	 * Both slots are %d, so diet_type must be numeric too; passing a String throws
	 * IllegalFormatConversionException.
	 */
	public static final String dietrecord_getUserMoreDietingPlans = "dietrecord/getUserMoreDietingPlans?user_id=%d&diet_type=%d";
	/**
	 * The %d sits in the path, not the query, so formatting with 5 gives
	 * dietrecord/immediatelyParticipate/5.
	 */
	public static final String dietrecord_immediatelyParticipate = "dietrecord/immediatelyParticipate/%d";
	public static final String dietrecord_searchIngredient = "dietrecord/searchIngredient";
	public static final String dietrecord_updateDietRecord = "dietrecord/updateDietRecord";

	/**
	 * 菜肴
	 */
	public static final String dishes_getCuisines = "dishes/getCuisines";
	/**
	 * Four %d slots, in order user_id, page, page_size and soc; passing fewer arguments makes
	 * String.format throw MissingFormatArgumentException, while extra ones are ignored.
	 */
	public static final String dishes_getDishesByCuisine = "dishes/getDishesByCuisine?user_id=%d&page=%d&page_size=%d&soc=%d";
	/**
	 * id is the only slot, so formatting with 8 gives dishes/getDishesDetail?id=8.
	 */
	public static final String dishes_getDishesDetail = "dishes/getDishesDetail?id=%d";

	/**
	 * 食材
	 */
	public static final String ingredients_category = "ingredients/category";
	/**
	 * Like the other ingredients entries without a placeholder, this is a fixed path.
	 */
	public static final String ingredients_confirmFoodExchange = "ingredients/confirmFoodExchange";
	public static final String ingredients_deleteFoodExchange = "ingredients/deleteFoodExchange";
	/**
	 * %d in a path segment, so formatting with 3 gives ingredients/foodExchangeList/3.
	 */
	public static final String ingredients_foodExchangeList = "ingredients/foodExchangeList/%d";
	/**
	 * key_word is a %s slot, and String.format does no URL encoding, so a keyword with spaces or &
	 * goes into the query unchanged.
	 */
	public static final String ingredients_foodExchangeSearch = "ingredients/foodExchangeSearch/?key_word=%s&page=%d&page_size=%d";
	public static final String ingredients_getFoodExchangeCategory = "ingredients/getFoodExchangeCategory";
	/**
	 * user_id and page are both %d and are filled in that order.
	 */
	public static final String ingredients_getFoodExchangeHistory = "ingredients/getFoodExchangeHistory?user_id=%d&page=%d";
	public static final String ingredients_getIngredientDetailInfo = "ingredients/getIngredientDetailInfo";
	/**
	 * A %d in the path and two in the query, mapped left to right, so (4, 1, 10) gives
	 * ingredients/getListByCategoryId/4?page=1&page_size=10.
	 */
	public static final String ingredients_getListByCategoryId = "ingredients/getListByCategoryId/%d?page=%d&page_size=%d";
	/**
	 * Four slots, %s then three %d, filled left to right as key_word, cat_id, page and page_size.
	 */
	public static final String ingredients_search = "ingredients/search?key_word=%s&cat_id=%d&page=%d&page_size=%d";
	public static final String ingredients_selfCatering = "ingredients/selfCatering";
	public static final String ingredients_selfCateringGenerateRecipes = "ingredients/selfCateringGenerateRecipes";
	/**
	 * A single %s slot; a null argument is written as the text null.
	 */
	public static final String ingredients_selfCateringSearch = "ingredients/selfCateringSearch?key_word=%s";
	/**
	 * Same slot layout as ingredients_foodExchangeSearch: one %s, then two %d.
	 */
	public static final String ingredients_union_search = "ingredients/unionSearch?key_word=%s&page=%d&page_size=%d";

	/**
	 * 饮食指导
	 */
	public static final String user_dietaryGuidance = "user/dietaryGuidance?type=%d";
	/**
	 * No placeholder, unlike user_dietaryGuidance just above, which takes a %d type.
	 */
	public static final String user_dietaryGuidanceCategory = "user/dietaryGuidanceCategory";
}
