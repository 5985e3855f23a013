/*
 * Checks the forgotten-password screen. A new password set with the captcha the server prints lets
 * the user log in, and empty or wrong fields are refused one by one while the screen stays open.
 */
package com.welrotix.googgossip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.welrotix.googgossip.UV.ForgetPasswordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 9: forgotten password, with a captcha. */
public class ForgetPasswordTest extends AppTestBase {

	private static Activity open() throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class));
	}

	@Test
	public void newPasswordWithTheSentCaptchaLogsIn() throws Exception {
		Activity forget = open();
		type(forget, R.id.editText_forget_user, MOBILE);
		click(forget, R.id.button_send_code);
		waitFor(() -> "发送验证码成功".equals(toast()));
		// The code comes from what the server printed after the send.
		type(forget, R.id.editText_forget_code, captcha(MOBILE));
		type(forget, R.id.editText_forget_reste_password, "654321");
		click(forget, R.id.button_forget_password_submit);
		waitFor(() -> "修改成功".equals(toast()));
		// A successful change closes the screen, and the new password then logs in.
		assertTrue(forget.isFinishing());
		login(MOBILE, "654321");
		assertTrue(app().isLogin());
	}

	@Test
	public void asksForEmptyFieldsAndRefusesAWrongCaptcha() throws Exception {
		Activity forget = open();
		// Sending a code without a mobile gives a toast worded differently from the one for
		// submitting without one.
		click(forget, R.id.button_send_code);
		assertEquals("请输入手机号码", toast());
		click(forget, R.id.button_forget_password_submit);
		assertEquals("请输入手机号", toast());
		type(forget, R.id.editText_forget_user, MOBILE);
		click(forget, R.id.button_forget_password_submit);
		assertEquals("请输入验证码", toast());
		// Fields are checked in order: mobile, then captcha, then password. A wrong six-letter
		// captcha passes the empty check, but the change is then refused.
		type(forget, R.id.editText_forget_code, "abcdef");
		click(forget, R.id.button_forget_password_submit);
		assertEquals("请输入密码", toast());
		type(forget, R.id.editText_forget_reste_password, "654321");
		click(forget, R.id.button_forget_password_submit);
		waitFor(() -> "修改失败".equals(toast()));
		assertFalse(forget.isFinishing());
	}
}
