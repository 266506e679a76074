/*
 * Builds the login and account calls: version check, verify code, login, push binding, class list,
 * picture updates and a message count lookup. The plain calls turn a map of arguments into a body
 * with Util.setRequest. They queue a POST through Request to Variable.SERVER_SOFT_URL plus an
 * endpoint path, reporting to the caller's Handler. The two picture updates post form params with
 * an optional file through AsyncHttpClient to a ResponseHandlerInterface. The message count is a
 * GET to a fixed address outside that server base.
 */
package com.welsatec.teacher.service.request;

import android.os.Handler;
import android.util.Log;

import com.welsatec.teacher.fusion.Variable;
import com.welsatec.teacher.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 功能说明：登陆请求
 */
public class LoginRequest {

	/**
	 * 
	 * 版本升级
	 * 
	 * @param app
	 * @param platform
	 * @param version
	 */
	public void versionUpgrade(Handler handler, String app, String platform,
			String version) {
		// No version comparison happens here; the three strings go into the body unchanged.
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("app", app);
		body.put("platform", platform);
		body.put("version", version);
		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/system/versionUpgrade";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		Request request = new Request(name);
		request.setHandler(handler);
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);

	}

	/**
	 * 获取登录验证码
	 * 
	 * @param mobile
	 * @param handler
	 */
	public void getLoginVerifyCode(String mobile, Handler handler) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("mobile", mobile);
		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/teacher/getLoginVerifyCode";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		// The endpoint URL serves as the log tag and the request body as the message.
		Log.e(name, writeBody);
		Request request = new Request(name);
		request.setHandler(handler);
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);
	}

	/**
	 * 登录
	 * 
	 * @param mobile
	 * @param verifyCode
	 * @param handler
	 */
	public void login(String mobile, String verifyCode, Handler handler) {
		// This class keeps no state between getLoginVerifyCode and login, so the caller has to
		// pass the mobile again together with the code.
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("mobile", mobile);
		body.put("verifyCode", verifyCode);
		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/teacher/login";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		Request request = new Request(name);
		request.setHandler(handler);
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);
	}

	/**
	 * 
	 * 绑定推送
	 * 
	 * @param teacherId
	 * @param deviceId
	 * @param platform
	 * @param handler
	 */
	public void bindPushClient(String teacherId, String deviceId,
			String platform, Handler handler) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("teacherId", teacherId);
		body.put("deviceId", deviceId);
		body.put("platform", platform);

		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/teacher/bindPushClient";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		Request request = new Request(name);
		request.setHandler(handler);
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);

	}

	/**
	 * 获取班级列表
	 * 
	 * @param teacherId
	 * @param handler
	 */
	public void getClassList(String teacherId, Handler handler) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("teacherId", teacherId);
		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/teacher/getClassList";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		Request request = new Request(name);
		request.setHandler(handler);
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);
	}

	/**
	 * 
	 * 更新老师头像
	 * 
	 * @param teacherId
	 * @param path
	 * @param handler
	 */
	@SuppressWarnings("deprecation")
	public void updateHead(String teacherId, String path,
			ResponseHandlerInterface handler) {

		// Only teacherId goes into param; the image travels as a separate file part named headPic.
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("teacherId", teacherId);
		String writeBody = Util.setRequest(body);

		RequestParams params = new RequestParams();
		params.put("param", writeBody);
		try {
			// With an empty path the request still posts, carrying only param. If the path points
			// to a missing file, put throws, and the handler hears of the failure instead of a post.
			if (!Util.isStringEmpty(path))
				params.put("headPic", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Failure and finish are sent straight to the handler with status 0 and no headers or
			// body. The caller's callbacks still run even though no request was made.
			handler.sendFailureMessage(0, null, null, e);
			handler.sendFinishMessage();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// 180000 ms gives the picture upload three minutes.
		client.setTimeout(180000);
		client.post(Variable.SERVER_SOFT_URL + "/teacher/updateHead",params, handler);
	}

	/**
	 * 
	 * 更新班级头像
	 * 
	 * @param teacherId
	 * @param path
	 * @param handler
	 */
	@SuppressWarnings("deprecation")
	public void updateClassPic(String teacherId, String classId, String path,
			ResponseHandlerInterface handler) {

		Map<String, Object> body = new HashMap<String, Object>();
		body.put("teacherId", teacherId);
		body.put("classId", classId);
		// classId joins teacherId in param, while the file part keeps the name headPic used by
		// updateHead.
		String writeBody = Util.setRequest(body);

		RequestParams params = new RequestParams();
		params.put("param", writeBody);
		try {
			if (!Util.isStringEmpty(path))
				params.put("headPic", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// As in updateHead, a missing file ends the call here, with failure and finish
			// reported to the handler.
			handler.sendFailureMessage(0, null, null, e);
			handler.sendFinishMessage();
			return;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(180000);
		client.post(Variable.SERVER_SOFT_URL + "/teacher/updateClassPic",
				params, handler);
	}
	
	/**
	 * 查询消息数量
	 */
	public void queryMessageCount(String uid, Handler handler) {
		// The uid is appended to the query string as is, and this address does not use
		// Variable.SERVER_SOFT_URL.
		String name = "http://wap.school-app.example/Mess/StaticData/queryNumMessToTeacher.html?uid="
				+ uid;
		// The no-argument constructor is enough here, because sendGetRequest takes the full URL
		// itself.
		Request request = new Request();
		request.setHandler(handler);
		request.sendGetRequest(name);
	}

}
