package com.obnovan.wzt.patient.tool;

/**
 * Shared constants. Paths are appended to url ("url + path"), so each starts with "/".
 */
public class Constant {

	/**
	 * Base address of the server, without a trailing "/". Taken from the setting "wzt.url";
	 * ChangeEnvirDialog switches it to URL_MAIN or URL_TEST.
	 */
	public static String url = System.getProperty("wzt.url");
	/** 正式环境 */
	public static final String URL_MAIN = System.getProperty("wzt.url.main", url);
	/** 测试环境 */
	public static final String URL_TEST = System.getProperty("wzt.url.test", url);

	/** msg of a successful reply */
	public static final String SUCCESS = "2";
	/** lastPage value meaning more pages follow */
	public static final String NOT_LAST_PAGE = "0";
	/** page size sent as count */
	public static final String PAGE_COUNT = "10";
	/** 患者 */
	public static final String ROLE = "1";
	/** Android */
	public static final String DEVICE_TYPE = "2";
	public static final String DEVICE_TOKEN = "";

	/** SMS verification keys (SMSSDK), from settings */
	public static final String APPKEY = System.getProperty("wzt.sms.appkey", "");
	public static final String APPSECRET = System.getProperty("wzt.sms.appsecret", "");

	/** salt of the third-party login token: MD5(auth_uid + auth_type + MD_END) */
	public static final String MD_END = "wzt";
	/** auth_type of the third-party logins */
	public static final String WEB_CHAT = "1";
	public static final String QQ = "2";
	public static final String WEI_BO = "3";

	/** tender search types */
	public static final String ALL = "0";
	public static final String DOCTOR = "1";
	public static final String COUCH = "2";
	public static final String OTHER = "3";

	/** tender process steps (deposit_status) */
	public static final String BID_STATUE_STEP_ZERO = "0";
	public static final String BID_STATUE_STEP_TWO = "2";
	public static final String BID_STATUE_STEP_THREE = "3";
	public static final String BID_STATUE_STEP_FOUR = "4";
	public static final String BID_STATUE_STEP_FIVE = "5";
	public static final String BID_STATUE_STEP_SIX = "6";

	/** appraisal type: 发出的评价 / 收到的评价 */
	public static final String REPORT_SEND = "1";
	public static final String REPORT_RECEIVE = "2";
	/** appraisal grade */
	public static final String REPORT_ONE = "1";
	public static final String REPORT_TWO = "2";
	public static final String REPORT_THREE = "3";
	public static final String REPORT_FOUR = "4";
	public static final String REPORT_FIVE = "5";

	/** chosen department, symptom and tender tag type, shared between screens */
	public static String TYPEID = "";
	public static String SYMPTOMTYPEID = "";
	public static String TAGTYPE = "";

	/** requestCode of TenderDescriptionActivity */
	public static final int TENDER_DESCRIPTION_RESULT = 1;

	/** 检查更新 */
	public static final String UPDATE_APP = "/privilege/updateApp";
	/** 首页轮播图 (place) */
	public static final String INDEX_IMAGE = "/Public/getAppPic";
	/** 第三方登录 */
	public static final String authLogin = "/privilege/authLogin";
	/** 安装统计 */
	public static final String installStatistics = "/Public/installStatistics";
	/** 科室列表 */
	public static final String majorList = "/Public/majorList";
	/** 银行卡 */
	public static final String bindBankCard = "/Patient/bindBankCard";
	public static final String deleteBankCard = "/Patient/deleteBankCard";
	public static final String getBankCardList = "/Patient/getBankCardList";
	/** 是否有账户明细 */
	public static final String hasAccoutCharge = "/Patient/hasAccoutCharge";
	/** 提现密码 */
	public static final String isSetWithDrawPass = "/Patient/isSetWithDrawPass";
	public static final String setWithDrawPass = "/Patient/setWithDrawPass";
	/** 提现 */
	public static final String withDraw = "/Patient/withDraw";
	/** 代金券 */
	public static final String couponList = "/Coupon/couponList";
	/** 充值 */
	public static final String createOrder = "/Pay/createOrder";
	public static final String payCallBack = "/Pay/payCallBack";
	/** 我的评价 */
	public static final String meAppraise = "/tender/meAppraise";
	/** 悬赏过程 */
	public static final String getTenderProcess = "/tender/getTenderProcess";
	/** 悬赏沟通 */
	public static final String replay = "/tenderMessage/replay";
	public static final String contactRecord = "/tenderMessage/contactRecord";
}
