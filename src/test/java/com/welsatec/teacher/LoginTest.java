/*
 * Tests the code-by-text login screen. A test types a mobile number and asks for a code, then
 * reads the code the test server recorded for that number and submits it. A good code finishes
 * Login, starts Home and stores the teacher's uid. Bad input is refused with a toast at each step:
 * a short number, an empty code, an empty or changed number, or a wrong code.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welsatec.teacher.activity.HomeActivity;
import com.welsatec.teacher.activity.login.LoginActivity;
import com.welsatec.teacher.logic.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginTest extends AppTestBase {

	private LoginActivity askCode(String mobile) throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.mobile_edt)).setText(mobile);
		// Tapping the code button checks the number and asks the server for a code only if it
		// passes.
		click(login, R.id.click_for_verifcode);
		return login;
	}

	@Test
	public void theCodeTheServerSentLogsInAndHomeShowsTheTeacher() throws Exception {
		final LoginActivity login = askCode(MOBILE);
		waitForToast("验证码已发送！");
		final TextView codeButton = (TextView) login.findViewById(R.id.click_for_verifcode);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return codeButton.getText().toString().startsWith("重新获取(");
			}
		});
		// After sending, the button counts down and cannot be tapped again.
		assertFalse(codeButton.isClickable());

		((EditText) login.findViewById(R.id.verification_code)).setText(server.lastCode(MOBILE));
		click(login, R.id.login_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		Intent home = nextStarted(login);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The stored uid of the seeded teacher is "1".
		assertEquals("1", new LoginManager(app).getUid());

		HomeActivity homeActivity = start(HomeActivity.class, home);
		assertEquals("王老师", ((TextView) homeActivity.findViewById(R.id.username_txt)).getText().toString());
	}

	@Test
	public void aShortMobileIsRefusedWithoutAsking() throws Exception {
		askCode("1380000");
		assertEquals("手机号输入错误，请重新输入", ShadowToast.getTextOfLatestToast());
		// A seven-digit number is refused before any request, so the server holds no code for it.
		assertNull(server.lastCode("1380000"));
	}

	@Test
	public void aWrongCodeAnEmptyFieldOrAChangedMobileIsRefused() throws Exception {
		final LoginActivity login = askCode(MOBILE);
		waitForToast("验证码已发送！");
		EditText code = (EditText) login.findViewById(R.id.verification_code);
		EditText mobile = (EditText) login.findViewById(R.id.mobile_edt);

		click(login, R.id.login_btn);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

		mobile.setText("13800000002");
		code.setText(server.lastCode(MOBILE));
		click(login, R.id.login_btn);
		// The number was changed after the code was sent, so a code for the old number is refused.
		assertEquals("手机号已被更改，请重新输入手机号", ShadowToast.getTextOfLatestToast());

		mobile.setText("");
		click(login, R.id.login_btn);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

		mobile.setText(MOBILE);
		// Whichever code the server sent, the other value is typed, so the code is always wrong.
		code.setText("000000".equals(server.lastCode(MOBILE)) ? "111111" : "000000");
		click(login, R.id.login_btn);
		waitForToast("登录失败，如有问题请联系学校或教育机构负责人！");
		assertFalse(login.isFinishing());
		// A failed login leaves the screen open and stores no uid.
		assertTrue(new LoginManager(app).getUid().isEmpty());
	}
}
