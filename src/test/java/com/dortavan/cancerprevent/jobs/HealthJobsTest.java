package com.dortavan.cancerprevent.jobs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavan.cancerprevent.AppHost;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.activity.AboutActivity;
import com.dortavan.cancerprevent.activity.AlertActivity;
import com.dortavan.cancerprevent.activity.BaikeActivity;
import com.dortavan.cancerprevent.activity.BaikeListActivity;
import com.dortavan.cancerprevent.activity.HomeActivity;
import com.dortavan.cancerprevent.activity.LoginActivity;
import com.dortavan.cancerprevent.activity.QuestionActivity;
import com.dortavan.cancerprevent.activity.ResultActivity;
import com.dortavan.cancerprevent.activity.SearchActivity;
import com.dortavan.cancerprevent.activity.SoundSettingActivity;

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

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;

/** Health jobs: encyclopedia tab, article list, article, search, collections, quiz, questionnaires, results, alerts, about. */
@RunWith(RobolectricTestRunner.class)
public class HealthJobsTest {

	/**
	 * Base of the URLs the app builds, and of the requests the tests send themselves.
	 */
	private static final String API = "http://api.example/rest/";

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.settle();
	}

	/** the 健康百科 tab shows the recommended banner and the categories; a category opens its article list. */
	@Test
	public void baikeTabShowsBannerAndCategories() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.baike_btn).performClick();
		ListView categories = list(home, R.id.baike_list, 3);
		assertEquals("健康饮食", text(categories, 1, R.id.name));
		View banner = home.findViewById(R.id.push_baike_layout);
		ViewPager pager = (ViewPager) banner.findViewById(R.id.m_viewpager);
		assertTrue(AppHost.until(() -> pager.getAdapter() != null, 10000));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("肺癌早筛指南", ((TextView) home.findViewById(R.id.baike_title)).getText().toString());
		// The tapped category's name becomes the list's title.
		Activity articles = tap(categories, 1);
		assertEquals(BaikeListActivity.class, articles.getClass());
		assertEquals("健康饮食", title(articles));
	}

	/** a category lists its first page; reaching the bottom loads page 2, then an empty page says 没有更多内容. */
	@Test
	public void articleListPagesUntilNoMore() {
		Activity articles = category(0);
		ListView rows = list(articles, R.id.baike_list, 3);
		assertEquals("肺癌早筛指南", text(rows, 0, R.id.title));
		pull(rows);
		// Page 1 has 3 articles and page 2 has 1, so 3 → 4.
		assertTrue(AppHost.until(() -> rows.getAdapter().getCount() == 4, 10000));
		assertEquals("肠癌筛查常识", text(rows, 3, R.id.title));
		assertTrue(AppHost.until(() -> {
			pull(rows);
			// Gives each pull 3 s of main-looper time before the toast is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			return "没有更多内容".equals(ShadowToast.getTextOfLatestToast());
		}, 10000));
		// Page 3 was really asked for, and it came back empty.
		assertTrue(AppHost.server.requests().stream().anyMatch(r -> r.contains("targPage=3")));
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals(BaikeActivity.class, tap(rows, 3).getClass());
	}

	/** a page that fails to load (no network) is asked for again on the next pull. */
	@Test
	public void articleListAsksAgainForFailedPage() throws IOException {
		ListView rows = list(category(0), R.id.baike_list, 3);
		// Saved so it can be restored; the app's requests go through this proxy.
		String port = System.getProperty("http.proxyPort");
		// Binding and closing leaves a port nothing listens on, so requests through it fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			pull(rows);
			// The loading dialog closing means the failed request has ended.
			assertTrue(AppHost.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		} finally {
			// Restored even if the wait fails, because later requests need the working proxy.
			System.setProperty("http.proxyPort", port);
		}
		// The failed page 2 is asked for again instead of being skipped: 3 → 4.
		pull(rows);
		assertTrue(AppHost.until(() -> rows.getAdapter().getCount() == 4, 10000));
	}

	/** a category without articles shows the empty button instead of the list. */
	@Test
	public void emptyCategoryShowsNoButton() {
		Activity articles = category(2);
		assertTrue(AppHost.until(() -> articles.findViewById(R.id.no_btn).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, articles.findViewById(R.id.baike_list).getVisibility());
	}

	/** an article loads its page URL into the WebView, and the collect icon shows it is collected. */
	@Test
	public void articleLoadsPageAndShowsCollected() throws IOException {
		AppHost.login("13800000001");
		// Collected on the server first, so the article opens already marked.
		collect("101");
		Activity article = tap(list(category(0), R.id.baike_list, 3), 0);
		// The exact URL, including the current token.
		assertEquals(API + "public/baike.get_article_by_id/101?access_token=" + MyApplication.accessToken, loaded(article));
		ImageButton collect = article.findViewById(R.id.collect_btn);
		// The shoou drawable marks the article as collected.
		assertEquals(R.drawable.shoou, shadowOf(collect.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, article.findViewById(R.id.share_btn).getVisibility());
	}

	/** search_btn on the 健康百科 tab opens search; an empty word shows the empty button, a word finds rows. */
	@Test
	public void searchFindsArticles() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.baike_btn).performClick();
		View searchBtn = home.findViewById(R.id.search_btn);
		assertEquals(View.VISIBLE, searchBtn.getVisibility());
		searchBtn.performClick();
		Activity search = AppHost.next();
		assertEquals(SearchActivity.class, search.getClass());
		// An empty word shows no_btn at once, without waiting.
		search.findViewById(R.id.search_go).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_btn).getVisibility());
		((EditText) search.findViewById(R.id.search_edit)).setText("检");
		search.findViewById(R.id.search_go).performClick();
		ListView rows = list(search, R.id.search_list, 2);
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals("乳腺自检方法", text(rows, 1, R.id.title));
		Activity article = tap(rows, 1);
		assertEquals(BaikeActivity.class, article.getClass());
		assertTrue(loaded(article).startsWith(API + "public/baike.get_article_by_id/103"));
	}

	/** 我的收藏 lists a collected article; tapping it opens the article. */
	@Test
	public void myCollectionsListsCollectedArticle() throws IOException {
		Activity home = AppHost.login("13800000001");
		collect("105");
		home.findViewById(R.id.me_btn).performClick();
		// Row 4 of the 6-row me list is 我的收藏.
		Activity collects = tap(list(home, R.id.me_list, 6), 4);
		ListView rows = list(collects, R.id.m_collect_list, 1);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("防癌饮食十要点", text(rows, 0, R.id.title));
		// Article collections are labelled 百科.
		assertEquals("百科", text(rows, 0, R.id.type));
		Activity article = tap(rows, 0);
		assertEquals(BaikeActivity.class, article.getClass());
		assertTrue(loaded(article).startsWith(API + "public/baike.get_article_by_id/105"));
	}

	/** start_btn opens the random quiz for a user with a token; the page's rgg.alert shows the 结果 dialog. */
	@Test
	public void randomQuizLoadsAndAlertsResult() {
		Activity home = AppHost.login("13800000001");
		home.findViewById(R.id.check_btn).performClick();
		home.findViewById(R.id.start_btn).performClick();
		Activity quiz = AppHost.next();
		assertEquals(QuestionActivity.class, quiz.getClass());
		assertEquals("健康游戏", title(quiz));
		assertEquals(API + "question/random?access_token=" + MyApplication.accessToken, loaded(quiz));
		alert(quiz, "回答正确!");
	}

	/** the page's rgg.showDialog, called on the bridge thread, reloads the quiz on the UI thread. */
	@Test
	public void quizReloadFromBridgeRunsOnUiThread() throws InterruptedException {
		AppHost.login("13800000001");
		Activity quiz = Robolectric.buildActivity(QuestionActivity.class, new Intent().putExtra("type", "random")).setup().get();
		String url = loaded(quiz);
		WebView web = quiz.findViewById(R.id.m_webview);
		web.loadUrl("about:blank");
		// Calls the bridge method from a plain thread, off the main looper.
		Thread bridge = new Thread(() -> ((QuestionActivity.MyJs) shadowOf(web).getJavascriptInterface("rgg")).showDialog());
		bridge.start();
		bridge.join();
		// Right after the call nothing has reloaded: the reload is posted to the UI thread.
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		// Running the main looper runs the posted reload.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	/** without a token start_btn says 没有权限,请登录后再使用 and opens login. */
	@Test
	public void randomQuizWithoutTokenAsksLogin() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Not logged in, so there is no token.
		home.findViewById(R.id.start_btn).performClick();
		assertEquals("没有权限,请登录后再使用", ShadowToast.getTextOfLatestToast());
		// Login is started on the application, so it is read from there.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** m_check_btn lists the questionnaires; a row opens it in QuestionActivity, titled with its title. */
	@Test
	public void questionnaireListOpensQuestionnaire() {
		Activity home = AppHost.login("13800000001");
		home.findViewById(R.id.check_btn).performClick();
		home.findViewById(R.id.m_check_btn).performClick();
		Activity healthy = AppHost.next();
		assertEquals("健康测试", title(healthy));
		ListView rows = list(healthy, R.id.m_list, 2);
		assertEquals("饮食习惯评估", text(rows, 1, R.id.title));
		Activity questionnaire = tap(rows, 0);
		assertEquals(QuestionActivity.class, questionnaire.getClass());
		assertEquals("癌症风险自测", title(questionnaire));
		assertEquals(API + "questionnaire/301?access_token=" + MyApplication.accessToken, loaded(questionnaire));
	}

	/** after a questionnaire is submitted, result_btn lists it; a row opens its suggestion page. */
	@Test
	public void resultListOpensSuggestion() throws IOException {
		Activity home = AppHost.login("13800000001");
		// Submits answers straight to the server so that a result exists to list.
		http(API + "questionnaire/301?access_token=" + MyApplication.accessToken, "q0=2&q1=1&q2=0");
		home.findViewById(R.id.check_btn).performClick();
		home.findViewById(R.id.result_btn).performClick();
		Activity results = AppHost.next();
		assertEquals("结论列表", title(results));
		ListView rows = list(results, R.id.m_list, 1);
		assertEquals("癌症风险自测", text(rows, 0, R.id.title));
		Activity result = tap(rows, 0);
		assertEquals(ResultActivity.class, result.getClass());
		assertEquals("癌症风险自测", title(result));
		String url = loaded(result);
		assertEquals(API + "questionnaire.get.user_suggestion/" + result.getIntent().getStringExtra("id")
				+ "?access_token=" + MyApplication.accessToken, url);
		// Fetches the suggestion page itself to check its content.
		assertTrue(http(url, null).contains("风险较高"));
	}

	/** the alert switches flip their prefs, the ring row shows only with voice open, and a sound is stored. */
	@Test
	public void alertSwitchesAndRingSetting() {
		Activity alert = tap(settings(), 0);
		assertEquals(AlertActivity.class, alert.getClass());
		// The file the alert switches write to; mode 0 is private.
		SharedPreferences prefs = alert.getSharedPreferences("mydata", 0);
		View ringRow = alert.findViewById(R.id.voice_type_layout);
		// The ring row stays hidden while voice is closed.
		assertEquals(View.GONE, ringRow.getVisibility());
		alert.findViewById(R.id.new_msg_btn).performClick();
		alert.findViewById(R.id.quake_btn).performClick();
		// Two taps flip quake twice, so it ends where it started: close.
		alert.findViewById(R.id.quake_btn).performClick();
		alert.findViewById(R.id.voice_btn).performClick();
		assertEquals("open", prefs.getString("new_msg", ""));
		assertEquals("close", prefs.getString("quake", ""));
		assertEquals("open", prefs.getString("voice", ""));
		assertEquals(View.VISIBLE, ringRow.getVisibility());
		// Default ring text before any sound is chosen.
		assertEquals("跟随系统", ((TextView) alert.findViewById(R.id.voice_type)).getText().toString());
		ringRow.performClick();
		Activity sound = AppHost.next();
		assertEquals(SoundSettingActivity.class, sound.getClass());
		ListView rings = list(sound, R.id.ring_lv, 1);
		int last = rings.getAdapter().getCount() - 1;
		tap(rings, last);
		assertEquals("提示音保存成功", ShadowToast.getTextOfLatestToast());
		// Both the sound's name and its row index are stored.
		assertEquals(rings.getAdapter().getItem(last), prefs.getString("ring_type", null));
		assertEquals(last, prefs.getInt("ring", -1));
		alert.findViewById(R.id.voice_btn).performClick();
		assertEquals("close", prefs.getString("voice", ""));
		assertEquals(View.GONE, ringRow.getVisibility());
	}

	/** Settings ▸ 关于我们 opens the about page. */
	@Test
	public void aboutLoadsAboutPage() {
		Activity about = tap(settings(), 3);
		assertEquals(AboutActivity.class, about.getClass());
		assertEquals("关于我们", title(about));
		assertEquals(API + "public/about", loaded(about));
	}

	/** The article list of category row n, opened from the 健康百科 tab. */
	private static Activity category(int n) {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.baike_btn).performClick();
		return tap(list(home, R.id.baike_list, 3), n);
	}

	/** The settings screen, opened from the 个人中心 tab. */
	private static ListView settings() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.me_btn).performClick();
		// Row 5 of the me list opens settings, which has 5 rows.
		return list(tap(list(home, R.id.me_list, 6), 5), R.id.setting_list, 5);
	}

	/** The list once it shows at least n rows. */
	private static ListView list(Activity a, int id, int n) {
		// Also waits for the view itself, which may not exist yet; the message names the list's
		// resource.
		assertTrue("list " + a.getResources().getResourceEntryName(id), AppHost.until(() -> a.findViewById(id) != null
				&& ((ListView) a.findViewById(id)).getAdapter() != null && ((ListView) a.findViewById(id)).getAdapter().getCount() >= n, 10000));
		return a.findViewById(id);
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	/** Taps a row and opens the screen it starts, if any. */
	private static Activity tap(ListView list, int row) {
		// The child index is relative to the first visible row; the row must be on screen.
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
		return AppHost.next();
	}

	/** A finger drag upwards on the list that comes to rest. */
	private static void pull(ListView list) {
		// Uptime as the time base, so the move and the up come 100 ms and 2 s after the down.
		long t = SystemClock.uptimeMillis();
		View last = list.getChildAt(list.getChildCount() - 1);
		// Starts mid-way down the last visible row and moves 150 px up.
		int x = list.getWidth() / 2, y = (last.getTop() + last.getBottom()) / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 150, 0));
		// Lifting 2 s after the down is a slow drag, not a fling, so the list comes to rest.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 150, 0));
		// Runs the work the gesture posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String loaded(Activity a) {
		WebView web = a.findViewById(R.id.m_webview);
		assertTrue(AppHost.until(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The page's rgg.alert(message) shows the 结果 dialog with the message. */
	private static void alert(Activity page, String message) {
		WebView web = page.findViewById(R.id.m_webview);
		((QuestionActivity.MyJs) shadowOf(web).getJavascriptInterface("rgg")).alert(message);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("结果", dialog.getTitle().toString());
		assertEquals(message, dialog.getMessage().toString());
	}

	/** Collects an article for the logged-in user on the server. */
	private static void collect(String id) throws IOException {
		// The server's reply must contain "ok".
		assertTrue(http(API + "collect.add?access_token=" + MyApplication.accessToken, "fid=" + id + "&type=baike").contains("ok"));
	}

	/** A plain request to the server (through the proxy): a form POST, or GET without a form. */
	private static String http(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			// Writing a body makes this a POST.
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(UTF_8));
		}
		// Reading the body sends the request; an error status throws IOException here.
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}
}
