/*
 * Lets the teacher write a notice for the current class and submit it. Tapping the top-right
 * button checks that the trimmed title and content are non-empty, shows the network dialog, and
 * sends them with the logged-in user id and the "classId" entry of Variable.currentClassMap. The
 * reply arrives on addNoticeHandler, which closes the dialog and parses the JSON body. When
 * isSuccess is "T" it broadcasts the notice-refresh action and closes the screen. Any other reply,
 * or a parse error, shows a failure toast.
 */
package com.welsatec.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.fusion.Variable;
import com.welsatec.teacher.logic.LoginManager;
import com.welsatec.teacher.service.request.NoticeRequest;
import com.welsatec.teacher.util.Util;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 新建公告
 */
public class CreateNoticeActivity extends BaseActivity{
	EditText title_edt;
	EditText content_edt;
	Context mContext;
	LoginManager loginManager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_notice);
		mContext = this;
		loginManager = new LoginManager(mContext);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		showTop("新建公告");
		Button top_right_btn = (Button) findViewById(R.id.top_right_btn);
		top_right_btn.setText("完成");
		top_right_btn.setVisibility(View.VISIBLE);
		top_right_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (Util.isStringEmpty(title_edt.getText().toString().trim())) {
					showToast(mContext, "请输入公告标题");
				} else if (Util.isStringEmpty(content_edt.getText().toString().trim())) {
					showToast(mContext, "请输入公告内容");
				} else {
					showNetDialog();
					NoticeRequest noticeRequest = new NoticeRequest();
					// Variable.currentClassMap must already hold "classId"; if it does not,
					// toString() throws before the request is sent.
					noticeRequest.addNotice(loginManager.getUid(), Variable.currentClassMap.get("classId").toString(), title_edt.getText().toString().trim(), content_edt.getText().toString().trim(), addNoticeHandler);
				}
				
				
			}
		});
		
		// These are assigned after the listener is registered. That works because the listener
		// reads them only on a click, which comes after initView has returned.
		content_edt = (EditText) findViewById(R.id.content_edt);
		title_edt = (EditText) findViewById(R.id.title_edt);
	}
	
	//添加公告返回信息
	@SuppressLint("HandlerLeak")
	private Handler addNoticeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			closeNetDialog();
			Object object = msg.obj;
			switch (what) {
			// A 300 message carries the reply body as a String; 310 and 311 are both treated as
			// network failures.
			case 300:
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = objectMapper.readValue((String)object, Map.class);
					// If "isSuccess" is missing, toString() throws, and the catch below shows the
					// same failure toast.
					String isSuccess = map.get("isSuccess").toString();
					if ("T".equals(isSuccess)) {
						@SuppressWarnings("unchecked")
						Map<String, Object> dataMap = (Map<String, Object>)map.get("data");
						//刷新公告列表
						showToast(mContext, "发布成功！");
						// NoticeDetailActivity sends the same action after a delete, so either
						// change refreshes the notice list.
						sendBroadcast(new Intent("com.welsatec.teacher.refresh_notice"));
						finish();
					} else {
						showToast(mContext,"发布失败，请稍后重试");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(mContext,"发布失败，请稍后重试");
				}
				break;
			case 310:
			case 311:
				showToast(mContext,"网络错误");
				
				break;
			default:
				break;
			}
		}
		
	};
	
}
