/*
 * Robolectric tests of login and registration, driven through the real screens with AppTestBase
 * helpers. They type into fields, click buttons, and check the last toast, the session stored in
 * MyApplication and whether the activity finishes. Steps that wait on the network are awaited with
 * waitFor, while empty-field checks are asserted at once because they answer without a request.
 */
package com.welrotix.googgossip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.welrotix.googgossip.UV.ForgetPasswordActivity;
import com.welrotix.googgossip.UV.RegisterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: login, its links, and register with a captcha. */
public class AccountTest extends AppTestBase {

	@Test
	public void loginStoresTheUserAndLinksToRegisterAndForgottenPassword() throws Exception {
		Activity login = login(MOBILE, PASSWORD);
		assertEquals("登录成功", toast());
		// A successful login closes the login screen and fills all three session fields: the flag,
		// the user data and a non-empty token.
		assertTrue(login.isFinishing());
		assertTrue(app().isLogin());
		assertEquals("演示用户", app().getRoodData().getData().getName());
		assertTrue(app().getToken().length() > 0);
		click(login, R.id.textView_user_register);
		follow(login, RegisterActivity.class);
		click(login, R.id.textView_user_forget_password);
		follow(login, ForgetPasswordActivity.class);
	}

	@Test
	public void loginShowsTheServersMessageOrAsksForEmptyFields() throws Exception {
		Activity login = login(MOBILE, "wrong");
		assertEquals("密码错误", toast());
		// Swapping every 8 for 7 gives a number the server does not know; the test relies on
		// MOBILE containing an 8.
		login(MOBILE.replace('8', '7'), PASSWORD);
		assertEquals("用户不存在", toast());
		assertFalse(app().isLogin());
		assertFalse(login.isFinishing());
		// A single space counts as empty, so the phone-number check trims before testing.
		type(login, R.id.editText_login_num, " ");
		click(login, R.id.button_logining);
		assertEquals(login.getString(R.string.toast_edit_user), toast());
		type(login, R.id.editText_login_num, MOBILE);
		type(login, R.id.editText_login_password, "");
		click(login, R.id.button_logining);
		assertEquals(login.getString(R.string.toast_edit_password), toast());
	}

	@Test
	public void registerWithTheSentCaptchaThenLogIn() throws Exception {
		Activity register = open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		type(register, R.id.editText_register_phone_num, "13900000001");
		click(register, R.id.button_send_code);
		waitFor(() -> "发送验证码成功".equals(toast()));
		type(register, R.id.editText_register_code, captcha("13900000001"));
		type(register, R.id.editText_set_password, "abc123");
		click(register, R.id.button_register_submit);
		waitFor(() -> "注册成功".equals(toast()));
		assertTrue(register.isFinishing());
		login("13900000001", "abc123");
		assertTrue(app().isLogin());
		assertEquals("好娱乐", app().getRoodData().getData().getName());
	}

	@Test
	public void registerAsksForEmptyFieldsAndRefusesAWrongCaptcha() throws Exception {
		Activity register = open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		click(register, R.id.button_send_code);
		assertEquals("请输入手机号码", toast());
		click(register, R.id.button_register_submit);
		assertEquals("请输入手机号码", toast());
		type(register, R.id.editText_register_phone_num, "123");
		click(register, R.id.button_send_code);
		waitFor(() -> "发送验证码失败".equals(toast()));
		// Submit checks the phone, then the code, then the password. With phone "123" filled in it
		// asks for the code, and once a code is typed it asks for the password.
		click(register, R.id.button_register_submit);
		assertEquals("请输入验证码", toast());
		type(register, R.id.editText_register_code, "000000");
		click(register, R.id.button_register_submit);
		assertEquals("请输入密码", toast());
		type(register, R.id.editText_register_phone_num, "13900000002");
		click(register, R.id.button_send_code);
		waitFor(() -> "发送验证码成功".equals(toast()));
		// Picks a code that differs from the one sent: "000001" if the captcha is "000000", and
		// "000000" otherwise.
		type(register, R.id.editText_register_code, captcha("13900000002").equals("000000") ? "000001" : "000000");
		type(register, R.id.editText_set_password, "abc123");
		// Clears earlier toasts, so the wait below only matches a toast raised by this submit.
		ShadowToast.reset();
		click(register, R.id.button_register_submit);
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(register.isFinishing());
	}
}
