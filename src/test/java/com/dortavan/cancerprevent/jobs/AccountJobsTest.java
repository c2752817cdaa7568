package com.dortavan.cancerprevent.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dortavan.cancerprevent.AppHost;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.activity.HomeActivity;
import com.dortavan.cancerprevent.activity.LoginActivity;
import com.dortavan.cancerprevent.db.dao.TokenDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: password login, ... */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	/** J7: the login screen encrypts the password, stores the token and opens Home for a VIP user. */
	@Test
	public void passwordLoginStoresTokenAndOpensHome() {
		Activity home = AppHost.login("13800000001");
		assertEquals(HomeActivity.class, home.getClass());
		assertEquals("13800000001", new TokenDao(home).rawQuery("select * from t_token", new String[0]).get(0).getAccount());
	}

	/** J7: a wrong password is refused by the server and the user is told. */
	@Test
	public void wrongPasswordShowsLoginFailure() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(AppHost.until(() -> MyApplication.publicKey != null, 10000));
		((EditText) login.findViewById(R.id.account)).setText("13800000001");
		((EditText) login.findViewById(R.id.pwd)).setText("wrong");
		login.findViewById(R.id.commit_btn).performClick();
		assertTrue(AppHost.until(() -> "登录失败,请检查帐号信息后重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}
}
