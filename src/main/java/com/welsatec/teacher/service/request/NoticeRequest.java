/*
 * Builds the class notice calls: add, list and delete. Each puts its arguments into a map and
 * turns it into a body with Util.setRequest. It then queues a POST through Request to
 * Variable.SERVER_SOFT_URL plus an endpoint path, so replies and errors reach the caller's Handler
 * asynchronously.
 */
package com.welsatec.teacher.service.request;

import android.os.Handler;

import com.welsatec.teacher.fusion.Variable;
import com.welsatec.teacher.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 功能说明：公告请求
 */
public class NoticeRequest {

	/**
	 * 老师添加公告
	 * @param teacherId
	 * @param classId
	 * @param title
	 * @param noticeDesc
	 * @param handler
	 */
	public void addNotice(String teacherId, String classId,String title,String noticeDesc,Handler handler){
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("teacherId", teacherId);
		body.put("classId", classId);
		body.put("title", title);
		// Title and description are sent as given; no emptiness check is made here.
		body.put("noticeDesc", noticeDesc);
		
		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/teacher/addNotice";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		Request request = new Request(name);
		request.setHandler(handler);
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);
	}
	
	/**
	 * 老师查询公告列表
	 * @param classId
	 * @param handler
	 */
	public void getNoticeList(String classId, Handler handler){
		Map<String, Object> body = new HashMap<String, Object>();
		// Listing takes only the class id, with no paging and no teacher id.
		body.put("classId", classId);

		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/teacher/getNoticeList";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		Request request = new Request(name);
		request.setHandler(handler);
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);
	}
	
	/**
	 * 老师删除公告
	 * @param noticeId
	 * @param handler
	 */
	public void deleteNotice(String noticeId,Handler handler){
		Map<String, Object> body = new HashMap<String, Object>();
		// Deletion is by notice id alone.
		body.put("noticeId", noticeId);

		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/teacher/deleteNotice";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		Request request = new Request(name);
		request.setHandler(handler);
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);
	}
	
	
}
