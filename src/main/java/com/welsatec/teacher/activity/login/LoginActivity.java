/*
 * Signs a teacher in with a mobile number and an SMS code in two steps. Tapping the code link
 * checks for 11 characters, remembers the number in mobile and sends the request; its handler then
 * starts a 60-second countdown that locks the link. Tapping login checks that the field still
 * matches the remembered number and sends both values. loginHandler then saves the returned
 * profile through LoginManager and SharePreferencesSettings, binds the push client when a device
 * id exists, and opens HomeActivity.
 */
package com.welsatec.teacher.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.HomeActivity;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.logic.LoginManager;
import com.welsatec.teacher.service.request.LoginRequest;
import com.welsatec.teacher.util.SharePreferencesSettings;
import com.welsatec.teacher.util.Util;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

	Context mContext;
	EditText mobile_edt;
	EditText verification_code;
	TextView click_for_verifcode;
	Button login_btn;

	/**
	 * Time of the last back press that showed the exit hint. Starting at 0 means the first press
	 * always shows it.
	 */
	private long fristTime = 0L;
	private long secondTime = 0L;

	/**
	 * Number captured when a code was last requested. It stays empty until then, so at login a
	 * non-empty field fails the match check until a code has been requested.
	 */
	String mobile = "";
	/**
	 * Holds the most recently created instance; null until onCreate runs and once it is destroyed.
	 */
	private static LoginActivity sInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		this.mContext = this;
		sInstance = this;

		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {

		mobile_edt = (EditText) findViewById(R.id.mobile_edt);
		// Enter moves focus to the code field. Returning false lets the field still handle the key
		// as usual.
		mobile_edt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {

					verification_code.requestFocus();
				}

				return false;
			}
		});
		verification_code = (EditText) findViewById(R.id.verification_code);
		// Enter on the code field hides the soft keyboard; returning false leaves normal key
		// handling in place.
		verification_code.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {

					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
				}
				return false;
			}
		});
		click_for_verifcode = (TextView) findViewById(R.id.click_for_verifcode);
		click_for_verifcode.setOnClickListener(this);

		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Checks run in order: empty number, number changed since the code request, empty code,
		// then the request itself. For example, if a code was requested for one number and a digit
		// was then edited, the changed-number toast shows and nothing is sent.
		if (v.getId() == R.id.login_btn) {

			if (Util.isStringEmpty(mobile_edt.getText().toString().trim())) {
				showToast(mContext, "手机号不能为空");
			} else if (!mobile.equals(mobile_edt.getText().toString().trim())) {
				showToast(mContext, "手机号已被更改，请重新输入手机号");
			} else if (Util.isStringEmpty(verification_code.getText()
					.toString().trim())) {
				showToast(mContext, "验证码不能为空");
			} else {

				LoginRequest request = new LoginRequest();
				showNetDialog();
				request.login(mobile,
						verification_code.getText().toString().trim(),
						loginHandler);

			}

		} else if (v.getId() == R.id.click_for_verifcode) {
			// Only the length is checked here, so any eleven characters pass on to sendVerifcode.
			if (mobile_edt.getText().toString().trim().length() != 11) {
				showToast(mContext, "手机号输入错误，请重新输入");
			} else {
				sendVerifcode();
			}
		}

	}

	/**
	 * 获取验证码
	 */
	private void sendVerifcode() {

		mobile = mobile_edt.getText().toString().trim();
		if (Util.isStringEmpty(mobile) && (mobile.length() != 11)) {
			showToast(mContext, "请输入11位手机号");
		} else {

			LoginRequest request = new LoginRequest();
			showNetDialog(R.string.tips_str, R.string.net_work_request_str);

			request.getLoginVerifyCode(mobile, getVerifyCodeHandler);

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Clears the reference only if it still points here, so destroying an older instance does
		// not drop a newer one.
		if (sInstance == this)
			sInstance = null;
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Two back releases within 3000 ms exit the app. The first shows a hint and is consumed; a
		// second one, say 1500 ms later, skips the hint, sends the gsmcc_finish broadcast and lets
		// the default back handling run.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			secondTime = System.currentTimeMillis();
			if ((secondTime - fristTime) > 3000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				fristTime = secondTime;
				return true;
			}
			sendBroadcast(new Intent("gsmcc_finish"));
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * 登录
	 */
	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int what = msg.what;
			// The dialog is closed first, whatever the result code. Code 300 carries the response
			// body as a JSON string in msg.obj, and codes 310 and 311 are treated as network
			// failures.
			closeNetDialog();
			Object object = msg.obj;
			switch (what) {
			case 300:
				try {
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> map = mapper
							.readValue((String) object, Map.class);

					// A missing isSuccess key or a body that is not a string throws into the
					// catch, which shows the same failure toast as a non-T answer.
					String isSuccess = map.get("isSuccess").toString();

					if ("T".equals(isSuccess)) {

						@SuppressWarnings("unchecked")
						Map<String, Object> data = (Map<String, Object>) map
								.get("data");

						showToast(mContext, "登录成功！");
						LoginManager loginManager = new LoginManager(mContext);

						loginManager.setUid(Util.toString(data.get("teacherId")));
						loginManager.setHeadUrl(Util.toString(data.get("headPicUrl")));
						loginManager.setMobile(Util.toString(data.get("mobile")));
						loginManager.setName(Util.toString(data.get("name")));
						loginManager.setIntegral(Util.toString(data.get("toxMoney")));
						
						// The school list is stored as a JSON string written back by the same
						// mapper, not as an object.
						SharePreferencesSettings.setStringValue(mContext, "schoolList", mapper.writeValueAsString(data.get("schoolList")));

						// The push binding result is ignored, because the plain Handler passed in
						// does nothing with messages.
						if (!Util.isStringEmpty(loginManager.getDevId())) {

							LoginRequest loginRequest = new LoginRequest();
							loginRequest.bindPushClient(loginManager.getUid(),
									loginManager.getDevId(), "1", new Handler());
						}

						Intent it = new Intent();
						it.setClass(mContext, HomeActivity.class);
						startActivity(it);

						// Finishing removes the login screen, so pressing back from HomeActivity
						// does not return here.
						finish();

					} else {
						showToast(mContext, "登录失败，如有问题请联系学校或教育机构负责人！");
					}

				} catch (Exception e) {
					e.printStackTrace();
					showToast(mContext, "登录失败，如有问题请联系学校或教育机构负责人！");
				}
				break;
			case 310:
			case 311:

				showToast(mContext, "网络失败");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取验证码
	 */
	@SuppressLint("HandlerLeak")
	private Handler getVerifyCodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int what = msg.what;
			Object object = msg.obj;
			// Only code 300 is handled here; any other code just closes the dialog and shows no
			// message.
			closeNetDialog();
			switch (what) {
			case 300:

				try {
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> map = mapper
							.readValue((String) object, Map.class);

					String isSuccess = map.get("isSuccess").toString();

					if ("T".equals(isSuccess)) {
						showToast(mContext, "验证码已发送！");

						// Counts 60000 ms in 1000 ms steps. onTick keeps the link disabled and
						// shows the whole seconds left, so 42500 ms shows 42.
						TimeCount mc = new TimeCount(60 * 1000, 1 * 1000);
						mc.start();
					} else {
						showToast(mContext, "验证码发送失败，请稍后重试！");
					}

				} catch (Exception e) {
					e.printStackTrace();
					showToast(mContext, "验证码发送失败，请稍后重试！");
				}
				break;
			default:
				break;
			}
		}
	};

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			click_for_verifcode.setClickable(true);
			click_for_verifcode.setTextColor(getResources().getColor(
					R.color.blue));
			click_for_verifcode.setText("重新获取");

		}

		@Override
		public void onTick(long millisUntilFinished) {
			click_for_verifcode.setClickable(false);
			click_for_verifcode.setTextColor(getResources().getColor(
					R.color.light_gray));
			click_for_verifcode.setText("重新获取(" + millisUntilFinished / 1000
					+ ")");

		}
	}

	public static LoginActivity getInstance() {
		return sInstance;
	}
}
