/*
 * Wraps one connection task for the HTTP layer. Each send method builds a ConnectionTask, attaches
 * MainManager.timer, sets URL, request type and body, and hands the task to the ConnectionLogic
 * singleton. As the status listener, this object turns connection errors and timeouts into
 * messages to the Handler. Every send except the download does nothing while no handler is set, so
 * setHandler must come first.
 */
package com.welsatec.teacher.service.request;

import android.os.Handler;
import android.util.Log;

import com.welsatec.teacher.logic.MainManager;
import com.welsatec.teacher.service.http.ConnectionLogic;
import com.welsatec.teacher.service.http.ConnectionTask;
import com.welsatec.teacher.service.http.IHttpListener;
import com.welsatec.teacher.service.http.IStatusListener;

/**
 * 
 * 功能说明：网络请求
 */
public class Request implements IStatusListener {
	private Handler handler;
	/**
	 * Holds the most recently queued task; each send replaces it.
	 */
	public ConnectionTask ct;

	/**
	 * Serves as the target for sendPostRequest, sendUpdateRequest and sendDownloadRequest. The GET
	 * and byte-post methods take their URL as an argument instead.
	 */
	public String interfaceUrl;
	private final String TAG = "=====Request====";

	public Request() {
	}

	public Request(String url) {
		interfaceUrl = url;
	}

	public void sendPostRequest(String value, int time) {
		if (handler != null) {
			ct = new ConnectionTask(this, 30000, handler);
			ct.setTimer(MainManager.timer);
			ct.setHttpUrl(interfaceUrl);
			// getBytes uses the platform default charset. Request type 0 is set on the post paths,
			// while the GET paths set 1.
			byte[] data = value.getBytes();
			ct.setRequestType(0);
			ct.setDataBuf(data);
			ct.setTimeStamp(time);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}

	public void sendGetRequest(String url) {
		if (handler != null) {
			ct = new ConnectionTask(this, 30000, handler);
			ct.setTimer(MainManager.timer);
			ct.setHttpUrl(url);

			ct.setRequestType(1);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}

	public void sendUpdateRequest(byte[] data, int time) {
		if (handler != null) {
			ct = new ConnectionTask(this, 30000, handler, ConnectionTask.TYPE_BYTES);
			ct.setTimer(MainManager.timer);
			ct.setHttpUrl(interfaceUrl);
			ct.setRequestType(0);
			// The byte variants mark the task TYPE_BYTES; this one also declares its data as
			// application/octet-stream.
			ct.contentType = "application/octet-stream";
			Log.i(TAG, "data" + new String(data));
			ct.setDataBuf(data);
			ct.setTimeStamp(time);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}

	public void sendGetByteRequest(String url) {
		if (handler != null) {
			ct = new ConnectionTask(this, 30000, handler, ConnectionTask.TYPE_BYTES);
			ct.setTimer(MainManager.timer);
			ct.setHttpUrl(url);

			ct.setRequestType(1);
			ct.contentType = "application/octet-stream";
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}

	public void sendPostByteRequest(String url, String value) {
		if (handler != null) {
			ct = new ConnectionTask(this, 30000, handler, ConnectionTask.TYPE_BYTES);
			ct.setTimer(MainManager.timer);
			ct.setHttpUrl(url);
			byte[] data = value.getBytes();
			ct.setRequestType(0);
			ct.setDataBuf(data);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}
	public void sendDownloadRequest(IHttpListener httpListener,String savePath){
		// The download reports to the given IHttpListener rather than the handler, and the save
		// path travels in the oldUrl field.
		ct = new ConnectionTask(httpListener, interfaceUrl, 300000);
		ct.setTimer(MainManager.timer);
		ct.oldUrl=savePath;
		Log.i("sendDownloadRequest", "savePath="+savePath);
		ConnectionLogic.getInstance().addRequest(ct);
	}
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onConnError(int taskid, String msg) {
		if (handler != null) {
			// A connection error posts what 310 with the message text; a timeout below posts 311.
			handler.sendMessage(handler.obtainMessage(310,
					msg));
		}

	}

	@Override
	public void onTimeOut(int taskid, String msg) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(311,
					msg));
		}
	}

}
