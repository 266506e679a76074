/*
 * Shows one notice passed in the launching intent's "map" extra and lets the teacher delete it.
 * initData must run after initView, because it fills the text views that initView looks up. It
 * reads title, createTime and noticeDesc, and a missing key throws. The top-right button opens a
 * full-width confirm dialog; confirming sends the notice's noticeId for deletion.
 * deleteNoticeHandler counts the delete as done only when isSuccess is "T" and data.result is
 * "true". It then broadcasts the notice-refresh action and closes; any other reply shows a failure
 * toast.
 */
package com.welsatec.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.logic.LoginManager;
import com.welsatec.teacher.service.request.NoticeRequest;
import com.welsatec.teacher.widget.ConfirmCancelDialog;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 公告详情
 */
public class NoticeDetailActivity extends BaseActivity{
	TextView title_txt;
	TextView content_txt;
	TextView day_txt;
	/**
	 * This placeholder is replaced by the intent's map in initData, so the delete button reads the
	 * real notice.
	 */
	Map<String, Object> noticeMap = new HashMap<String, Object>();
	Context mContext;
	LoginManager loginManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail);
		mContext = this;
		loginManager = new LoginManager(mContext);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		showTop("公告详情");
		Button top_right_btn = (Button) findViewById(R.id.top_right_btn);
		top_right_btn.setText("删除");
		top_right_btn.setVisibility(View.VISIBLE);
		top_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ConfirmCancelDialog dialog = new ConfirmCancelDialog(mContext, R.style.AlertDialog);
				dialog.setTitle("删除公告");
				dialog.show();
				//设置对话框的宽度为屏幕的宽度
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				// The dialog takes the full display width in pixels, for example 720 on a
				// 720-pixel-wide screen.
				lp.width = display.getWidth();  //设置dialog的宽度为当前手机屏幕的宽度
				dialog.getWindow().setAttributes(lp);
				//删除公告对话框，选择确认按钮时触发
				dialog.setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirm dialog is dismissed first, so only the network dialog stays
						// visible while the request runs.
						dialog.dismiss();
						NoticeRequest noticeRequest = new NoticeRequest();
						showNetDialog();
						// The map must contain "noticeId"; without it toString() throws and no
						// request is sent.
						noticeRequest.deleteNotice(noticeMap.get("noticeId").toString(), deleteNoticeHandler);
					}
				});
			}
		});
		
		content_txt = (TextView) findViewById(R.id.content_txt);
		title_txt = (TextView) findViewById(R.id.title_txt);
		day_txt = (TextView) findViewById(R.id.day_txt);
	}
	
	/**
	 * 初始化公告数据
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		noticeMap = (Map<String, Object>) getIntent().getExtras().get("map");
		title_txt.setText(noticeMap.get("title").toString());
		day_txt.setText(noticeMap.get("createTime").toString());
		content_txt.setText(noticeMap.get("noticeDesc").toString());
	}
	
	//删除公告返回信息
	@SuppressLint("HandlerLeak")
	private Handler deleteNoticeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			closeNetDialog();
			Object object = msg.obj;
			switch (what) {
			case 300:
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = objectMapper.readValue((String)object, Map.class);
					String isSuccess = map.get("isSuccess").toString();
					if ("T".equals(isSuccess)) {
						@SuppressWarnings("unchecked")
						Map<String, Object> dataMap = (Map<String, Object>)map.get("data");
						// The comparison uses toString(), so both a JSON boolean true and the
						// string "true" count as success.
						String result = dataMap.get("result").toString();
						if (result.equals("true")) {
							//刷新公告列表
							showToast(mContext, "删除成功");
							sendBroadcast(new Intent("com.welsatec.teacher.refresh_notice"));
							finish();
						} else {
							showToast(mContext, "删除失败");
						}
					} else {
						showToast(mContext, "删除失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(mContext, "删除失败");
				}
				break;
			// Both codes mean the request itself failed, so no body is parsed.
			case 310:
			case 311:
				showToast(mContext, "网络错误");
				break;
			default:
				break;
			}
		}
		
	};
}
