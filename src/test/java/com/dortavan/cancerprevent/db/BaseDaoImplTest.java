package com.dortavan.cancerprevent.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dortavan.cancerprevent.db.dao.TokenDao;
import com.dortavan.cancerprevent.db.dao.UserDao;
import com.dortavan.cancerprevent.model.Token;
import com.dortavan.cancerprevent.model.User;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored token and login rows: BaseDaoImpl through TokenDao, and UserDao's upsert. */
@RunWith(RobolectricTestRunner.class)
public class BaseDaoImplTest {
	private Context cxt;

	@Before
	public void setUp() {
		cxt = RuntimeEnvironment.getApplication();
	}

	/**
	 * The refresh token is built from the access token, "at2" gives "r-at2", which the raw query
	 * checks later.
	 */
	private static Token token(String account, String access) {
		Token t = new Token();
		t.setAccount(account);
		t.setAccessToken(access);
		t.setRefreshToken("r-" + access);
		return t;
	}

	private static User user(String name, String pwd, String openId) {
		User u = new User();
		u.setName(name);
		u.setPwd(pwd);
		u.setOpenId(openId);
		return u;
	}

	/** Insert takes its id from the database; update changes only its row; rawQuery binds parameters and runs a delete. */
	@Test
	public void insertUpdateQueryAndDeleteTokens() {
		TokenDao dao = new TokenDao(cxt);
		// Distinct accounts, so the query by account must match exactly one row.
		Token a = token("13800000001", "at1"), b = token("13800000002", "at2");
		dao.insert(a);
		dao.insert(b);
		assertTrue(a.getId() > 0);
		assertNotEquals(a.getId(), b.getId());
		a.setAccessToken("at3");
		dao.update(a);
		assertEquals("at3", dao.get(a.getId()).getAccessToken());
		// b keeps "at2", which shows the update touched only a's row.
		assertEquals("at2", dao.get(b.getId()).getAccessToken());
		List<Token> rows = dao.rawQuery("select * from t_token where account = ?", new String[] { "13800000002" });
		assertEquals(1, rows.size());
		assertEquals(b.getId(), rows.get(0).getId());
		assertEquals("r-at2", rows.get(0).getRefreshToken());
		// A delete run through rawQuery gives no rows, yet it must empty the table, as a fresh DAO
		// then shows.
		assertEquals(0, dao.rawQuery("delete from t_token", new String[0]).size());
		assertEquals(0, new TokenDao(cxt).find().size());
	}

	/** updateUser inserts a new name, and for a known name replaces the password but keeps the openId unless a new one is given. */
	@Test
	public void updateUserInsertsOrUpdatesByName() {
		UserDao dao = new UserDao(cxt);
		dao.updateUser(user("13800000001", "p1", "wx1"));
		// A new name with a null openId is still inserted.
		dao.updateUser(user("13800000002", "p2", null));
		// A known name with an empty openId replaces the password but must keep "wx1".
		dao.updateUser(user("13800000001", "p3", ""));
		// Two names give two rows, so the repeat updated and did not insert.
		assertEquals(2, dao.find().size());
		User u = dao.rawQuery("select * from t_user where name = ?", new String[] { "13800000001" }).get(0);
		assertEquals("p3", u.getPwd());
		assertEquals("wx1", u.getOpenId());
		dao.updateUser(user("13800000001", "p3", "wx2"));
		// Reading by the same id shows that the row was changed in place.
		assertEquals("wx2", dao.get(u.getId()).getOpenId());
	}
}
