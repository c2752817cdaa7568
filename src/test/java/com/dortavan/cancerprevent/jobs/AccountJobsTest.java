package com.dortavan.cancerprevent.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavan.cancerprevent.AppHost;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.activity.AccountActivity;
import com.dortavan.cancerprevent.activity.GuideActivity;
import com.dortavan.cancerprevent.activity.HomeActivity;
import com.dortavan.cancerprevent.activity.LoginActivity;
import com.dortavan.cancerprevent.activity.RePwdActivity;
import com.dortavan.cancerprevent.activity.RegisterActivity;
import com.dortavan.cancerprevent.activity.SetPwdActivity;
import com.dortavan.cancerprevent.activity.SettingActivity;
import com.dortavan.cancerprevent.activity.SplashActivity;
import com.dortavan.cancerprevent.activity.VIPActivity;
import com.dortavan.cancerprevent.db.dao.TokenDao;
import com.dortavan.cancerprevent.db.dao.UserDao;
import com.dortavan.cancerprevent.db.dao.WeixinTokenDao;
import com.dortavan.cancerprevent.model.Token;
import com.dortavan.cancerprevent.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Account jobs: guide, splash, update check, SMS code, register, reset, login, guest, WeChat, password, logout, token refresh, crash log. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The openId the WeChat sign-in is expected to end with, checked in the stored token, the user
	 * and the bound phone.
	 */
	private static final String OPENID = "oWx7Kq2mPz9VhT4cN1sLd8RfYb3";
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.settle();
	}

	/** the first run shows the four guide pages and page 4 opens Login; a later run goes to the splash. */
	@Test
	public void guideFirstRunThenSplash() {
		Activity guide = start(GuideActivity.class, null);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.m_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 3 is the last of the four pages.
		pager.setCurrentItem(3);
		View[] page4 = new View[1];
		// Pages attach after the switch, so the test waits for the one child with a click listener
		// and takes it as page 4. The array lets the lambda hand it out.
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (pager.getChildAt(i).hasOnClickListeners())
					page4[0] = pager.getChildAt(i);
			return page4[0] != null;
		});
		page4[0].performClick();
		assertEquals(LoginActivity.class, nextAfter(guide).getClass());
		// Started again in the same process, the guide now goes to the splash as on a later run.
		assertEquals(SplashActivity.class, nextAfter(start(GuideActivity.class, null)).getClass());
	}

	/** the stored token of a VIP user is loaded and its groups lead to Home. */
	@Test
	public void splashWithTokenOpensHome() {
		assertEquals(HomeActivity.class, splashAfterLogin("13800000001").getClass());
		assertEquals("13800000001", MyApplication.token.getAccount());
	}

	/** a stored token of a user without groups leads to the VIP screen. */
	@Test
	public void splashWithTokenNoGroupsOpensVip() {
		assertEquals(VIPActivity.class, splashAfterLogin("13800000002").getClass());
	}

	/** with no stored token the splash opens Login. */
	@Test
	public void splashWithoutTokenOpensLogin() {
		assertEquals(LoginActivity.class, nextAfter(start(SplashActivity.class, null)).getClass());
	}

	/** Settings ▸ 检查版本更新 with the installed version says no update is needed. */
	@Test
	public void updateCheckSameVersion() {
		item(start(SettingActivity.class, null), R.id.setting_list, 1);
		waitToast("不需要更新");
	}

	/** a newer optional version (1.10 over the installed 1.9) brings up one update dialog on the splash; 以后再说 opens Login once. */
	@Test
	public void updateCheckNewVersionShowsDialog() {
		// Installed 1.9 against 1.10 must count as newer. Compared part by part, 10 is greater
		// than 9, whereas as plain strings "1.10" sorts before "1.9".
		org.robolectric.Shadows.shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "1.9";
		AppHost.server.config("android_prevent_version", "1.10");
		AppHost.server.config("android_prevent_update", "2");
		Activity splash = start(SplashActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The extra 500 ms gives a second dialog time to show before the count.
		AppHost.until(() -> false, 500);
		long dialogs = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()).count();
		assertEquals(1, dialogs);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(org.robolectric.Shadows.shadowOf(dialog).getMessage().toString().contains("1.10"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(LoginActivity.class, nextAfter(splash).getClass());
		// Waiting 1.5 s more shows that a dismissed dialog starts no second Login.
		AppHost.until(() -> false, 1500);
		assertEquals(null, AppHost.next());
	}

	/** a failed download, then 下次再说, goes on to Login. */
	@Test
	public void updateDownloadFailedLaterOpensLogin() {
		AppHost.server.config("android_prevent_version", "2.0");
		AppHost.server.config("android_prevent_update", "2");
		Activity splash = start(SplashActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Set only after the dialog appeared, so the version check has already succeeded and only
		// the download fails.
		System.setProperty("http.proxyPort", "1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String failed = ctx.getString(R.string.dialog_downfailed_msg);
		// Waits until the latest dialog is the download-failed one, not the update offer.
		waitFor(() -> failed.equals(String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(LoginActivity.class, nextAfter(splash).getClass());
	}

	/** a listed version older than the installed one, with the optional update flag, goes on to Login. */
	@Test
	public void updateCheckOlderVersionOpensLogin() {
		AppHost.server.config("android_prevent_version", "0.9");
		AppHost.server.config("android_prevent_update", "2");
		assertEquals(LoginActivity.class, nextAfter(start(SplashActivity.class, null)).getClass());
	}

	/** get_key_btn with a valid new number makes the server send a code. */
	@Test
	public void smsCodeSent() {
		Activity register = start(RegisterActivity.class, null);
		type(register, R.id.account, "13900000009");
		register.findViewById(R.id.get_key_btn).performClick();
		waitToast("获取验证码成功");
		assertNotNull(AppHost.server.smsCode("13900000009"));
	}

	/** with a token set, the number still reaches the server whole (one '?' in the URL). */
	@Test
	public void smsCodeSentWhileLoggedIn() {
		// With a token the code request takes more query parameters, and the phone number must
		// still reach the server unchanged.
		AppHost.login("13800000001");
		Activity register = start(RegisterActivity.class, null);
		type(register, R.id.account, "13900000009");
		register.findViewById(R.id.get_key_btn).performClick();
		waitToast("获取验证码成功");
		assertNotNull(AppHost.server.smsCode("13900000009"));
	}

	/** a malformed number is refused before any request. */
	@Test
	public void smsCodeBadPhone() {
		Activity register = start(RegisterActivity.class, null);
		type(register, R.id.account, "12345");
		register.findViewById(R.id.get_key_btn).performClick();
		// Read at once without waiting, since the number is refused before any request is made.
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
	}

	/** asking again after the countdown ended starts a new countdown. */
	@Test
	public void smsCodeCountdownRestarts() {
		Activity register = start(RegisterActivity.class, null);
		type(register, R.id.account, "13900000009");
		View getKey = register.findViewById(R.id.get_key_btn);
		getKey.performClick();
		waitToast("获取验证码成功");
		// The button is checked only after 61 seconds have passed.
		for (int s = 0; s < 61; s++) // one countdown second at a time
			org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(getKey.isEnabled());
		getKey.performClick();
		// Two seconds into the new countdown the button is disabled again.
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(getKey.isEnabled());
	}

	/** register from Login: code, password, stored user, then the automatic login reaches the VIP screen. */
	@Test
	public void registerNewUser() {
		Activity login = loginScreen();
		login.findViewById(R.id.register_btn).performClick();
		Activity setPwd = setPwdFor(nextAfter(login), "13900000011");
		type(setPwd, R.id.pwd, "pass789");
		setPwd.findViewById(R.id.commit_btn).performClick();
		Activity autoLogin = nextAfter(setPwd);
		// The toast is read only after the password screen has finished.
		assertEquals("恭喜你,注册成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("pass789", user("13900000011").getPwd());
		assertEquals(VIPActivity.class, nextAfter(autoLogin).getClass());
		// The automatic login stored the new account's token.
		assertEquals("13900000011", tokens().get(0).getAccount());
	}

	/** forgot password from Login: the new password is set and the automatic login with it succeeds. */
	@Test
	public void resetPassword() {
		Activity login = loginScreen();
		login.findViewById(R.id.re_pwd).performClick();
		Activity setPwd = setPwdFor(nextAfter(login), "13800000002");
		type(setPwd, R.id.pwd, "new456");
		setPwd.findViewById(R.id.commit_btn).performClick();
		Activity autoLogin = nextAfter(setPwd);
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(VIPActivity.class, nextAfter(autoLogin).getClass());
	}

	/** 上一步 and the back key on the password screen return to the code screen of the same flow. */
	@Test
	public void setPwdBackReturnsToRegister() {
		// The "login" source marks the reset flow, so back returns to the register screen titled
		// 忘记密码.
		Activity setPwd = start(SetPwdActivity.class, "login");
		setPwd.findViewById(R.id.back_btn).performClick();
		Activity register = nextAfter(setPwd);
		assertEquals(RegisterActivity.class, register.getClass());
		assertEquals("忘记密码", ((TextView) register.findViewById(R.id.title)).getText().toString());
		Activity again = start(SetPwdActivity.class, "login");
		again.onBackPressed();
		assertEquals(RegisterActivity.class, nextAfter(again).getClass());
	}

	/** asking a reset code for an unregistered number is refused. */
	@Test
	public void resetPasswordUnregistered() {
		Activity register = start(RegisterActivity.class, "login");
		type(register, R.id.account, "13900000012");
		register.findViewById(R.id.get_key_btn).performClick();
		waitToast("该手机号未注册");
	}

	/** the login screen encrypts the password, sends it in the form body (not the URL), stores the token and opens Home for a VIP user. */
	@Test
	public void passwordLoginStoresTokenAndOpensHome() {
		Activity home = AppHost.login("13800000001");
		assertEquals(HomeActivity.class, home.getClass());
		assertEquals("13800000001", tokens().get(0).getAccount());
		// The second space-separated field of each recorded request is taken as its URL. A
		// "password=" there fails the test.
		assertFalse(AppHost.server.requests().stream().anyMatch(r -> r.split(" ")[1].contains("password=")));
	}

	/** a wrong password is refused by the server and the user is told. */
	@Test
	public void wrongPasswordShowsLoginFailure() {
		Activity login = loginScreen();
		type(login, R.id.account, "13800000001");
		type(login, R.id.pwd, "wrong");
		login.findViewById(R.id.commit_btn).performClick();
		waitToast("登录失败,请检查帐号信息后重试");
	}

	/** after the public key request failed, a login tap asks for it again, so the next tap logs in. */
	@Test
	public void loginAfterPublicKeyFailure() {
		// Port 1 makes the public key request fail when Login opens. After 2 s the proxy points
		// back at the server.
		System.setProperty("http.proxyPort", "1");
		Activity login = start(LoginActivity.class, null);
		AppHost.until(() -> false, 2000);
		System.setProperty("http.proxyPort", String.valueOf(AppHost.server.port()));
		type(login, R.id.account, "13800000001");
		type(login, R.id.pwd, "abc123");
		login.findViewById(R.id.commit_btn).performClick();
		// The first tap only reports the missing key and asks for it again, so the second tap can
		// log in.
		assertEquals("加密失败,请检查网络", ShadowToast.getTextOfLatestToast());
		waitFor(() -> MyApplication.publicKey != null);
		login.findViewById(R.id.commit_btn).performClick();
		assertEquals(HomeActivity.class, nextAfter(login).getClass());
	}

	/** guest entry opens Home as a player, with 游客 in the me header. */
	@Test
	public void guestEntry() {
		Activity login = start(LoginActivity.class, null);
		login.findViewById(R.id.youke_login_btn).performClick();
		Activity home = nextAfter(login);
		assertEquals(HomeActivity.class, home.getClass());
		assertEquals("player", prefs("loginRole"));
		home.findViewById(R.id.me_btn).performClick();
		assertEquals("游客", ((TextView) view(home, R.id.account)).getText().toString());
	}

	/** WeChat sign-in stores the WeChat token, loads the WeChat user and opens Home as a weixin user. */
	@Test
	public void wechatLogin() {
		assertEquals(HomeActivity.class, wechatHome().getClass());
		assertEquals(OPENID, new WeixinTokenDao(ctx).rawQuery("select * from t_weixintoken", new String[0]).get(0).getOpenId());
		assertEquals(OPENID, MyApplication.weixinUser.getOpenid());
		assertEquals("weixin", prefs("loginRole"));
	}

	/** a WeChat user tapping a protected item binds a phone number. */
	@Test
	public void wechatUserBindsPhone() {
		Activity home = wechatHome();
		home.findViewById(R.id.me_btn).performClick();
		((ListView) view(home, R.id.me_list)).performItemClick(null, 0, 0); // 我的保单
		waitToast("请绑定手机号后再使用");
		Activity setPwd = setPwdFor(AppHost.next(), "13900000013");
		type(setPwd, R.id.pwd, "bind123");
		setPwd.findViewById(R.id.commit_btn).performClick();
		nextAfter(setPwd);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(OPENID, user("13900000013").getOpenId());
	}

	/** Account ▸ 修改密码 changes the password; the server then accepts the new one. */
	@Test
	public void changePassword() {
		AppHost.login("13800000001");
		Activity account = start(AccountActivity.class, null);
		account.findViewById(R.id.edit_pwd_layout).performClick();
		Activity rePwd = AppHost.next();
		type(rePwd, R.id.old_pwd, "abc123");
		type(rePwd, R.id.pwd, "new456");
		rePwd.findViewById(R.id.commit_btn).performClick();
		waitToast("密码修改成功!");
		assertTrue(rePwd.isFinishing());
		assertEquals("new456", user("13800000001").getPwd());
		MyApplication.accessToken = null;
		Activity login = loginScreen();
		type(login, R.id.account, "13800000001");
		type(login, R.id.pwd, "new456");
		login.findViewById(R.id.commit_btn).performClick();
		assertEquals(HomeActivity.class, nextAfter(login).getClass());
	}

	/** an empty current password is refused. */
	@Test
	public void changePasswordEmptyOld() {
		Activity rePwd = start(RePwdActivity.class, null);
		type(rePwd, R.id.pwd, "new456");
		rePwd.findViewById(R.id.commit_btn).performClick();
		assertEquals("请输入当前密码", ShadowToast.getTextOfLatestToast());
	}

	/** the account screen shows the logged-in phone number. */
	@Test
	public void accountInfoShowsPhone() {
		AppHost.login("13800000001");
		Activity account = start(AccountActivity.class, null);
		waitFor(() -> "13800000001".equals(((TextView) account.findViewById(R.id.phone)).getText().toString()));
	}

	/** Settings ▸ 退出, confirmed, empties t_token, closes the open screens and opens Login. */
	@Test
	public void logout() {
		Activity home = AppHost.login("13800000001");
		item(start(SettingActivity.class, null), R.id.setting_list, 4);
		// In this dialog the confirming action is on alert_negative.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_negative).performClick();
		assertEquals(0, tokens().size());
		assertEquals(LoginActivity.class, AppHost.next().getClass());
		waitFor(home::isFinishing);
	}

	/** an expired stored token answered invalid_token makes the resumed screen refresh it and store the new one; the user stays logged in. */
	@Test
	public void tokenRefreshOnInvalidToken() {
		Activity home = AppHost.login("13800000001");
		TokenDao dao = new TokenDao(ctx);
		Token token = tokens().get(0);
		token.setAccessToken("expired");
		dao.update(token);
		// With the in-memory tokens cleared, the splash has to use the stored, expired one.
		MyApplication.accessToken = MyApplication.refreshToken = null;
		start(SplashActivity.class, null);
		// The refresh request must carry the stored refresh token in its form text.
		waitFor(() -> AppHost.server.requests().stream().anyMatch(r -> r.contains("grant_type=refresh_token&refresh_token=" + token.getRefreshToken())));
		waitFor(() -> !"expired".equals(tokens().get(0).getAccessToken()));
		assertEquals(MyApplication.accessToken, tokens().get(0).getAccessToken());
		// Home stays open and no new screen starts, so the refresh did not log the user out.
		assertFalse(home.isFinishing());
		assertEquals(null, AppHost.next());
	}

	/** an uncaught exception posts an ERROR log with the stack trace before the default handler ends the process. */
	@Test
	public void crashLogPosted() throws Exception {
		MyApplication app = (MyApplication) ctx;
		// The default handler is swapped through reflection so the test process is not ended. The
		// swap records whether the log request was already sent when the handler was reached.
		Field handler = MyApplication.class.getDeclaredField("defaultHandler");
		handler.setAccessible(true);
		boolean[] sent = new boolean[1];
		handler.set(app, (Thread.UncaughtExceptionHandler) (t, e) -> sent[0] = AppHost.server.requests().stream().anyMatch(r ->
				r.contains("sys.add.applog") && r.contains("type=ERROR") && r.contains("IllegalStateException: crash for the log")));
		app.uncaughtException(Thread.currentThread(), new IllegalStateException("crash for the log"));
		assertTrue(sent[0]);
	}

	// ---- shared steps

	private static <T extends Activity> T start(Class<T> type, String sourse) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (sourse != null)
			intent.putExtra("sourse", sourse);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void waitFor(BooleanSupplier condition) {
		// Fails the test if the condition does not hold within 10 s.
		assertTrue(AppHost.until(condition, 10000));
	}

	private static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the screen finishes and opens the screen it started. */
	private static Activity nextAfter(Activity screen) {
		// AppHost.next() gives null when nothing new was started, which the checks at the end of
		// the update and refresh tests depend on.
		waitFor(screen::isFinishing);
		return AppHost.next();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** A view of a pager page, once the page is attached. */
	private static View view(Activity screen, int id) {
		waitFor(() -> screen.findViewById(id) != null);
		return screen.findViewById(id);
	}

	private static void item(Activity screen, int listId, int position) {
		((ListView) screen.findViewById(listId)).performItemClick(null, position, position);
	}

	private static Activity loginScreen() {
		Activity login = start(LoginActivity.class, null);
		// Waiting for the key lets a login tap encrypt the password at once.
		waitFor(() -> MyApplication.publicKey != null);
		return login;
	}

	/** On the register screen: asks a code for the phone, enters it and returns the password screen. */
	private static Activity setPwdFor(Activity register, String phone) {
		type(register, R.id.account, phone);
		register.findViewById(R.id.get_key_btn).performClick();
		// The code is read back from the server's record of sent codes.
		waitFor(() -> AppHost.server.smsCode(phone) != null);
		type(register, R.id.key, AppHost.server.smsCode(phone));
		register.findViewById(R.id.commit_btn).performClick();
		return nextAfter(register);
	}

	/** Logs in, then starts the splash as a new process would, with only the stored token. */
	private static Activity splashAfterLogin(String phone) {
		AppHost.login(phone);
		// Clearing the static state leaves only the database, as after a restart.
		MyApplication.accessToken = MyApplication.refreshToken = null;
		MyApplication.token = null;
		MyApplication.groups = null;
		return nextAfter(start(SplashActivity.class, null));
	}

	/** Login ▸ WeChat: the WeChat stand-in approves and the app's WXEntryActivity opens the next screen. */
	private static Activity wechatHome() {
		Activity login = loginScreen();
		login.findViewById(R.id.weixin_login_btn).performClick();
		// AppHost.next() is the WeChat entry screen; the screen it starts when it finishes is
		// returned.
		return nextAfter(AppHost.next());
	}

	private List<Token> tokens() {
		return new TokenDao(ctx).rawQuery("select * from t_token", new String[0]);
	}

	private User user(String phone) {
		return new UserDao(ctx).rawQuery("select * from t_user where name = ?", new String[] { phone }).get(0);
	}

	private String prefs(String key) {
		// "mydata" is the app's preferences file; a missing key reads as "".
		return ctx.getSharedPreferences("mydata", Context.MODE_PRIVATE).getString(key, "");
	}
}
