/*
 * Builds and starts HTTP requests for the doctor app's server calls. Each public method fills a
 * fresh list of form pairs, builds the endpoint by filling the three slots of the shared URL
 * template, picks a parser for the reply and passes everything to doPost. doPost appends the
 * current token, wraps the url and method name in TaskParams and starts a RequestTask. The
 * caller's ITaskFinishListener is attached to that task, which is how results reach the caller.
 * The class keeps no state of its own beyond the template, so calls can be made independently of
 * each other.
 */
package com.velvinex.eardoctor.controller;

import android.content.Context;

import com.velvinex.eardoctor.EarApplication;
import com.velvinex.eardoctor.constant.Constant;
import com.velvinex.eardoctor.model.BaseResponse;
import com.velvinex.eardoctor.network.ITaskFinishListener;
import com.velvinex.eardoctor.network.RequestTask;
import com.velvinex.eardoctor.network.TaskParams;
import com.velvinex.eardoctor.parser.BaseParser;
import com.velvinex.eardoctor.parser.IParser;
import com.velvinex.eardoctor.parser.IndexInfoParser;
import com.velvinex.eardoctor.parser.MessageListParser;
import com.velvinex.eardoctor.parser.MyDoctorListParser;
import com.velvinex.eardoctor.parser.MyZixunListParser;
import com.velvinex.eardoctor.parser.OrderInfoParser;
import com.velvinex.eardoctor.parser.OrderListParser;
import com.velvinex.eardoctor.parser.OrderVideoInfoParser;
import com.velvinex.eardoctor.parser.PaibanListParser;
import com.velvinex.eardoctor.parser.UserAccountInfoParser;
import com.velvinex.eardoctor.parser.UserInfoParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;

public class NetworkController {
	/**
	 * Template with three %s slots that each public method fills in order, for example Api,
	 * Doctorapp and login for the login call.
	 */
	private static final String _URL = Constant.APIURL;
	/**
	 * Builds a GET task carrying only the url and httpmethod entries, and returns the task so the
	 * caller can keep a handle on it after execute is called.
	 */
	private static RequestTask doGet(Context context, String url,
			IParser parser, ITaskFinishListener taskFinishListener) {
		// The parser is handed to the task to turn the reply into a model; the third constructor
		// argument is passed as null.
		RequestTask task = new RequestTask(context, parser, null);
		TaskParams params = new TaskParams();
		params.put("url", url);
		params.put("httpmethod", "GET");
		// The listener is attached before execute so it is already set when the task runs and
		// completes.
		task.setTaskFinishListener(taskFinishListener);
		task.execute(params);
		return task;
	}
	/**
	 * Same as the first overload, but also tags the task through setType before it runs.
	 */
	private static RequestTask doGet(Context context, String url,String type,
			IParser parser, ITaskFinishListener taskFinishListener) {
		RequestTask task = new RequestTask(context, parser, null);
		task.setType(type);
		TaskParams params = new TaskParams();
		params.put("url", url);
		params.put("httpmethod", "GET");
		task.setTaskFinishListener(taskFinishListener);
		task.execute(params);
		return task;
	}
	/**
	 * Same request as the typed overload above, with the parameters in a different order and no
	 * return value, so the caller cannot keep the task.
	 */
	private static void doGet(Context context, String url,IParser parser,ITaskFinishListener taskFinishListener,String type) {
		RequestTask task = new RequestTask(context, parser, null);
		task.setType(type);
		TaskParams params = new TaskParams();
		params.put("url", url);
		params.put("httpmethod", "GET");
		task.setTaskFinishListener(taskFinishListener);
		task.execute(params);
	}
	/**
	 * Same path as the untyped doPost below, plus setType on the task; the caller's list is
	 * changed in place by the token step.
	 */
	private static void doPost(Context context, String url,List<NameValuePair> params,
			IParser parser, ITaskFinishListener taskFinishListener,String type) {
		RequestTask task = new RequestTask(context, parser, null);
		task.setType(type);
		TaskParams par = new TaskParams();
		par.put("url", url);
		par.put("httpmethod", "POST");
		// The token is read from the application singleton each time a request is built, not
		// stored in this class.
		params.add(new BasicNameValuePair("token", EarApplication.getInstance().getToken()));
		task.setPostParams(params);
		task.setTaskFinishListener(taskFinishListener);
		task.execute(par);
	}
	/**
	 * Every public method in this class goes through this overload. It appends a token pair to the
	 * caller's list, so the list must accept add. A caller that reused one list across two calls
	 * would send two token pairs on the second call.
	 */
	private static void doPost(Context context, String url,List<NameValuePair> params,
			IParser parser, ITaskFinishListener taskFinishListener) {
		RequestTask task = new RequestTask(context, parser, null);
		TaskParams par = new TaskParams();
		par.put("url", url);
		par.put("httpmethod", "POST");
		// Added after the caller's pairs, so the token is always the last entry in the list handed
		// to the task.
		params.add(new BasicNameValuePair("token", EarApplication.getInstance().getToken()));
		// Post parameters are set on the task before execute, so they are in place when the
		// request runs.
		task.setPostParams(params);
		task.setTaskFinishListener(taskFinishListener);
		task.execute(par);
	}
	/**
	 * Sends a prebuilt MultipartEntity through the four-argument RequestTask constructor and marks
	 * the method POST_FILE. Unlike doPost it adds no token pair.
	 */
	private static void doFilePost(Context context, String url,
			MultipartEntity params, IParser parser,
			ITaskFinishListener taskFinishListener) {
		RequestTask task = new RequestTask(context, parser, params, null);
		TaskParams par = new TaskParams();
		par.put("url", url);
		par.put("httpmethod", "POST_FILE");
		task.setTaskFinishListener(taskFinishListener);
		task.execute(par);
	}
	/**
	 * 重置密码
	 */
	public static void Editpasword(Context context,String code,String user_pass,String confirm_password,
			ITaskFinishListener taskFinishListener) {
		// user_pass and confirm_password are sent exactly as given; nothing here checks that they
		// match or are non-empty.
		List<NameValuePair> params= new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("user_pass", user_pass));
		params.add(new BasicNameValuePair("confirm_password", confirm_password));
		// The reply is parsed only into BaseResponse, so the listener gets no model beyond that
		// type.
		doPost(context, String.format(_URL, "Api","App","editpassword"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}
	/**
	 * 重置支付密码
	 */
	public static void EditPaypasword(Context context,String code,String pay_pass,String confirm_password,
			ITaskFinishListener taskFinishListener) {
		// Same form shape as Editpasword, but sends pay_pass and targets the setpaypassword
		// action.
		List<NameValuePair> params= new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("pay_pass", pay_pass));
		params.add(new BasicNameValuePair("confirm_password", confirm_password));
		doPost(context, String.format(_URL, "Api","App","setpaypassword"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}
	/**
	 * 用户忘记密码
	 */
	public static void Getpasword(Context context,String mobile,String code,String user_pass,String confirm_password,
			ITaskFinishListener taskFinishListener) {
		List<NameValuePair> params= new ArrayList<NameValuePair>();
		// String.valueOf on a null String resolves to the Object overload and yields the text
		// null, so a missing number is sent as that four-letter word rather than left out.
		params.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("user_pass", user_pass));
		params.add(new BasicNameValuePair("confirm_password", confirm_password));
		doPost(context, String.format(_URL, "Api","App","getpassword"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}

	/**
	 * 医生登录
	 */
	public static void UserLogin(Context context,String username,String password,
			ITaskFinishListener taskFinishListener) {
		// The login name is sent under the mobile key. Like every call here, doPost still appends
		// the current token, even though this request is the one that logs the user in.
		List<NameValuePair> params= new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", username));
		params.add(new BasicNameValuePair("user_pass", password));
		// UserInfoParser is shared with GetUserinfo, so the login reply and the profile reply are
		// read into the same model.
		doPost(context, String.format(_URL, "Api","Doctorapp","login"),params,new UserInfoParser(), taskFinishListener);
	}
	/**
	 * 获取我的钱包
	 * */
	public static void getMyWallet(Context context,ITaskFinishListener taskFinishListener) {
		// The list starts empty, but doPost adds the token, so the request body always carries at
		// least that one pair.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		doPost(context, String.format(_URL, "Api","Doctorapp","getmyaccount"),params,new UserAccountInfoParser(), taskFinishListener);
	}
	/**
	 * 获取医生用户信息
	 * */
	public static void GetUserinfo(Context context,ITaskFinishListener taskFinishListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		doPost(context, String.format(_URL, "Api","Doctorapp","getuserinfo"),params,new UserInfoParser(), taskFinishListener);
	}
	/**
	 * 上传DeviceToken
	 * */
	public static void DoUpdateDeviceToken(Context context, String device_token,String appversioncode, String appversionname,ITaskFinishListener taskFinishListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_token", device_token));
		// platform and client are fixed values; only the token and the two version fields vary per
		// call.
		params.add(new BasicNameValuePair("platform", "android"));
		params.add(new BasicNameValuePair("client", "doctor"));
		// The version code is passed as a string and sent unchanged, with no numeric check here.
		params.add(new BasicNameValuePair("appversioncode", appversioncode));
		params.add(new BasicNameValuePair("appversionname", appversionname));
		doPost(context, String.format(_URL,"Api","App", "updatedevicetoken"),params, new BaseParser(BaseResponse.class), taskFinishListener);
	}
	/**
	 * 获取消息列表
	 * */
	public static void getMessageLists(Context context,ITaskFinishListener taskFinishListener , int page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// No lower bound is checked, so a page of 0 or a negative page is sent to the server as
		// its decimal text, for example -1 becomes the string -1.
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		doPost(context, String.format(_URL, "Api","App","ajax_get_mymessage"),params,new MessageListParser(), taskFinishListener);
	}
	/**
	 * 删除消息
	 * */
	public static void DeleteMessage(Context context,int id,ITaskFinishListener taskFinishListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The int id is sent as its decimal text, for example 42 becomes the string 42.
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		doPost(context, String.format(_URL, "Api","App","deletemessage"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}

	/**
	 * 阅读消息
	 * */
	public static void ReadMessage(Context context,int id,ITaskFinishListener taskFinishListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		// Same form as DeleteMessage; only the action name differs.
		doPost(context, String.format(_URL, "Api","App","readmessage"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}

	/**
	 * 全部阅读
	 * */
	public static void ReadAllMessage(Context context,ITaskFinishListener taskFinishListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends only the token; no message ids are given, so the server decides which messages are
		// affected.
		doPost(context, String.format(_URL, "Api","App","readallmessage"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}
	/**
	 * 获取首页数据
	 * */
	public static void getIndexdata(Context context,ITaskFinishListener taskFinishListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Same action as GetUserinfo, but the reply goes through IndexInfoParser, so one server
		// response is read into a different model depending on which method the caller uses.
		doPost(context, String.format(_URL, "Api","Doctorapp","getuserinfo"),params,new IndexInfoParser(), taskFinishListener);
	}

	/**
	 * 获取未读消息数量
	 * */
	public static void getMessageCount(Context context,ITaskFinishListener taskFinishListener ) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The count is not parsed into its own model here; the listener receives only a
		// BaseResponse.
		doPost(context, String.format(_URL, "Api","App","getuserunreadmessagecount"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}

	/**
	 * 获取短信验证码
	 * */
	public static void getCode(Context context,String mobile,ITaskFinishListener taskFinishListener ) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// String.valueOf turns a null mobile into the text null, as in Getpasword.
		params.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));
		doPost(context, String.format(_URL, "Api","App","getcode"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}

	/**
	 * 退出登录
	 * */
	public static void Logout(Context context,ITaskFinishListener taskFinishListener ) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends the current token to the logout action; nothing in this method clears the locally
		// stored token.
		doPost(context, String.format(_URL, "Api","App","logout"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}
	/**
	 * 获取预约列表
	 * */
	public static void getOrderLists(Context context,ITaskFinishListener taskFinishListener ,int page,String status) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// A null status is sent as the text null because of String.valueOf, not left out of the
		// form.
		params.add(new BasicNameValuePair("status", String.valueOf(status)));
		doPost(context, String.format(_URL, "Api","Doctorapp","reservelist"),params,new OrderListParser(), taskFinishListener);
	}
	/**
	 * 按日期获取首页预约列表
	 * */
	public static void getIndexOrderLists(Context context,ITaskFinishListener taskFinishListener ,String day,int page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// day is sent as given; no date format is checked here.
		params.add(new BasicNameValuePair("day", String.valueOf(day)));
		doPost(context, String.format(_URL, "Api","Doctorapp","indexorderlists"),params,new OrderListParser(), taskFinishListener);
	}
	/**
	 * 获取我的咨询列表
	 * */
	public static void getMyZixunLists(Context context,ITaskFinishListener taskFinishListener ,int page,String is_answer) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// A null is_answer is sent as the text null, like status in getOrderLists.
		params.add(new BasicNameValuePair("is_answer", String.valueOf(is_answer)));
		doPost(context, String.format(_URL, "Api","Doctorapp","zixunlist"),params,new MyZixunListParser(), taskFinishListener);
	}
	/**
	 * 获取我的关注列表
	 * */
	public static void getMyDoctor(Context context,ITaskFinishListener taskFinishListener ,int page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// Uses the App controller, like the message calls, rather than Doctorapp.
		doPost(context, String.format(_URL, "Api","App","getmyzhuanjia"),params,new MyDoctorListParser(), taskFinishListener);
	}
	/**
	 * 移除我关注的医生
	 * */
	public static void DeleteMyDoctor(Context context,int id,ITaskFinishListener taskFinishListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The id argument is sent under the key zhuanjia_id to the collect action.
		params.add(new BasicNameValuePair("zhuanjia_id", String.valueOf(id)));
		doPost(context, String.format(_URL, "Api","App","collect"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}
	/**
	 * 获取预约详情
	 * */
	public static void getOrderInfo(Context context,ITaskFinishListener taskFinishListener ,int order_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
		// order_id goes as decimal text, and the reply is read by OrderInfoParser.
		doPost(context, String.format(_URL, "Api","Doctorapp","ordetail"),params,new OrderInfoParser(), taskFinishListener);
	}

	/**
	 * 提交诊断结果
	 * */
	public static void AddZhenduanjieguo(Context context,int order_id ,String content,int jianyishoushu,ITaskFinishListener taskFinishListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// All three fields go as text; for example order_id 7 and jianyishoushu 1 are sent as the
		// strings 7 and 1.
		params.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
		// A null content is sent as the text null because of String.valueOf.
		params.add(new BasicNameValuePair("content", String.valueOf(content)));
		params.add(new BasicNameValuePair("jianyishoushu", String.valueOf(jianyishoushu)));
		doPost(context, String.format(_URL, "Api","Doctorapp","writerecord"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}

	/**
	 * 申请取消
	 * */
	public static void Shenqingquxiao(Context context,int order_id ,String content,ITaskFinishListener taskFinishListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
		// Same order_id and content pair as AddZhenduanjieguo, without jianyishoushu, posted to
		// the shenqingquxiao action.
		params.add(new BasicNameValuePair("content", String.valueOf(content)));
		doPost(context, String.format(_URL, "Api","Doctorapp","shenqingquxiao"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}


	/**
	 * 获取视频预约信息
	 * */
	public static void getOrderVideoInfo(Context context,ITaskFinishListener taskFinishListener ,int order_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
		// Shares the order_id form with getVideoStatus; only this call parses the reply into a
		// video-info model.
		doPost(context, String.format(_URL, "Api","Doctorapp","getordervideoinfo"),params,new OrderVideoInfoParser(), taskFinishListener);
	}

	/**
	 * 获取视频当前状态
	 * */
	public static void getVideoStatus(Context context,ITaskFinishListener taskFinishListener ,int order_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
		// The reply is parsed only into BaseResponse, so any status value must be read from that
		// type.
		doPost(context, String.format(_URL, "Api","Doctorapp","getvideostatus"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}

	/**
	 * 获取排班列表
	 * */
	public static void getPaibanLists(Context context,ITaskFinishListener taskFinishListener ) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends only the token; the reply is read by PaibanListParser.
		doPost(context, String.format(_URL, "Api","Doctorapp","getpaibanlists"),params,new PaibanListParser(), taskFinishListener);
	}
	/**
	 * 复制排班
	 * */
	public static void CopyPaiban(Context context,ITaskFinishListener taskFinishListener ) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends only the token; no source or target day is given here.
		doPost(context, String.format(_URL, "Api","Doctorapp","copypaiban"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}
	/**
	 * 申请提现
	 * */
	public static void Tixian(Context context,String code ,String amount,ITaskFinishListener taskFinishListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", code));
		// amount is sent as the given string with no numeric parsing or range check, for example
		// 100.50 goes unchanged.
		params.add(new BasicNameValuePair("amount", amount));
		doPost(context, String.format(_URL, "Api","Doctorapp","shenqingtixian"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}
	/**
	 * 设置排班
	 * */
	public static void SetPaiban(Context context,String day,String shiduan,int number ,ITaskFinishListener taskFinishListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("day", day));
		params.add(new BasicNameValuePair("shiduan", shiduan));
		// number is sent as decimal text; a zero or negative count is passed through without a
		// check.
		params.add(new BasicNameValuePair("number", String.valueOf(number)));
		// The action name here is paipan, not paiban as in the other schedule calls.
		doPost(context, String.format(_URL, "Api","Doctorapp","paipan"),params,new BaseParser(BaseResponse.class), taskFinishListener);
	}
}
