package com.dortavan.cancerprevent.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dortavan.cancerprevent.AppHost;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.activity.ActionActivity;
import com.dortavan.cancerprevent.activity.ActionListActivity;
import com.dortavan.cancerprevent.activity.BuyActivity;
import com.dortavan.cancerprevent.activity.ChargeActivity;
import com.dortavan.cancerprevent.activity.CompanyActivity;
import com.dortavan.cancerprevent.activity.HomeActivity;
import com.dortavan.cancerprevent.activity.MyActionActivity;
import com.dortavan.cancerprevent.activity.OrderActivity;
import com.dortavan.cancerprevent.adapter.HomeAdapter;
import com.dortavan.cancerprevent.adapter.HomeAdapter2;
import com.dortavan.cancerprevent.dialog.ShareDialog;
import com.dortavan.cancerprevent.model.Action;
import com.dortavan.cancerprevent.server.BackendServer;
import com.dortavan.cancerprevent.util.JsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.json.JSONObject;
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
import java.util.ArrayList;
import java.util.List;

/** Campaign jobs: home shell and campaigns, detail, collect, share, sign-up, payment, my orders. */
@RunWith(RobolectricTestRunner.class)
public class CampaignJobsTest {

	/**
	 * The account every logged-in test signs in with; the me page header must show it back
	 * unchanged.
	 */
	private static final String VIP = "13800000001";

	/**
	 * Runs before every test, so server data edited through campaigns() is changed after start and
	 * before any activity asks for it.
	 */
	@Before
	public void setUp() {
		AppHost.start();
	}

	/**
	 * Runs after every test, failed ones included.
	 */
	@After
	public void tearDown() {
		AppHost.settle();
	}

	/** the tabs set the title; the me page shows the account and "× N" groups; one back only warns. */
	@Test
	public void homeShellTabsMeHeaderAndBack() {
		Activity home = AppHost.login(VIP);
		home.findViewById(R.id.check_btn).performClick();
		assertEquals("健康管家", text(home, R.id.title));
		home.findViewById(R.id.baike_btn).performClick();
		assertEquals("健康百科", text(home, R.id.title));
		assertEquals(View.VISIBLE, home.findViewById(R.id.search_btn).getVisibility());
		home.findViewById(R.id.me_btn).performClick();
		assertEquals("个人中心", text(home, R.id.title));
		assertEquals(VIP, text(home, R.id.account));
		assertEquals(View.VISIBLE, home.findViewById(R.id.vip_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.join_vip_img).getVisibility());
		assertEquals("× 1", text(home, R.id.group_num));
		// the app's clock is the host's uptime here: let 3 s pass so the first press is not taken as the second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A single press only warns: the activity must still be open afterwards.
		home.onBackPressed();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	/** banner of the recommended campaigns, page 1 of the list, a drag to the bottom loads page 2, then 没有更多活动. */
	@Test
	public void homeCampaignsBannerAndPagedList() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView rows = list(home, R.id.home_list);
		// 7 campaigns in all: 2 recommended go to the banner, 3 fill page 1 and 2 fill page 2, so
		// the count goes 3 → 5.
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("防癌健康讲座", text(rows.getAdapter().getView(0, null, rows), R.id.title2));
		assertEquals(2, ((android.support.v4.view.ViewPager) home.findViewById(R.id.m_action_viewpager)).getAdapter().getCount());
		assertEquals("春季防癌体检", text(home, R.id.action_title));
		View scroll = home.findViewById(R.id.action_scrollview);
		drag(scroll);
		// The drag only asks for page 2; its rows arrive later, hence the wait.
		assertTrue(AppHost.until(() -> rows.getAdapter().getCount() == 5, 10000));
		assertEquals("基因检测体验", text(rows.getAdapter().getView(4, null, rows), R.id.title2));
		// Drags again on every poll until the toast shows; the count staying at 5 proves the empty
		// page added nothing.
		assertTrue(AppHost.until(() -> {
			drag(scroll);
			return "没有更多活动".equals(ShadowToast.getTextOfLatestToast());
		}, 10000));
		assertEquals(5, rows.getAdapter().getCount());
	}

	/** when every campaign is recommended, page 1 comes back empty and the banner still shows them all. */
	@Test
	public void homeBannerShowsWhenFirstPageIsEmpty() throws Exception {
		// The data is changed before the activity is built, because the home screen asks the
		// server for campaigns while starting.
		campaigns().forEach(c -> c.getAsJsonObject().addProperty("recommended", true));
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		android.support.v4.view.ViewPager banner = home.findViewById(R.id.m_action_viewpager);
		assertTrue(AppHost.until(() -> banner.getAdapter() != null, 10000));
		// All 7 campaigns are now in the banner and none is left for the list.
		assertEquals(7, banner.getAdapter().getCount());
		assertEquals("春季防癌体检", text(home, R.id.action_title));
	}

	/** when the recommended campaigns fail on the server, page 1 of the list still shows, recommended ones included. */
	@Test
	public void homeListShowsWhenRecommendedFail() throws Exception {
		// A null recommended field makes the recommended request fail; page 1 then still has 3
		// rows and begins with the recommended 春季防癌体检.
		campaigns().get(0).getAsJsonObject().add("recommended", JsonNull.INSTANCE);
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView rows = list(home, R.id.home_list);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("春季防癌体检", text(rows.getAdapter().getView(0, null, rows), R.id.title2));
	}

	/** a recycled home row shows no picture for a campaign without one; a recommended row shows its banner picture. */
	@Test
	public void homeRowsShowOnlyTheirOwnPicture() {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		RequestQueue queue = Volley.newRequestQueue(context);
		// Row 0 has a cover, row 1 an empty cover, row 2 is recommended with only a banner
		// picture.
		List<Action> actions = JsonUtils.getActions("[{\"type\":\"normal\",\"coverImage\":\"img/campaign-203.png\"},"
				+ "{\"type\":\"normal\",\"coverImage\":\"\"},{\"type\":\"recommend\",\"recmImage\":\"img/campaign-201-banner.png\"}]");
		HomeAdapter adapter = new HomeAdapter(context, actions, queue);
		// A recommended row shows its picture in img, not img2.
		ImageView banner = adapter.getView(2, null, null).findViewById(R.id.img);
		assertTrue(AppHost.until(() -> banner.getDrawable() != null, 10000));
		// Row 1 is bound into row 0's view; a picture left over from row 0 fails assertNull.
		assertNull(rebound(adapter, 0));
		assertNull(rebound(new HomeAdapter2(context, actions, new ArrayList<Action>(), queue), 1));
	}

	/** me page ▸ me_active_btn lists every campaign; a row opens its detail. */
	@Test
	public void allCampaignsListOpensDetail() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.me_btn).performClick();
		home.findViewById(R.id.me_active_btn).performClick();
		Activity all = AppHost.next();
		assertEquals(ActionListActivity.class, all.getClass());
		assertEquals("活动信息", text(all, R.id.title));
		ListView rows = list(all, R.id.action_list);
		assertEquals(7, rows.getAdapter().getCount());
		assertEquals("基因检测体验", text(rows.getAdapter().getView(6, null, rows), R.id.title2));
		// Position 6 is the seventh campaign, id 207 (201 + 6).
		rows.performItemClick(null, 6, 6);
		Activity detail = AppHost.next();
		assertEquals(ActionActivity.class, detail.getClass());
		assertEquals("207", detail.getIntent().getStringExtra("id"));
		// Opened from the all-campaigns list, the detail gets out = true.
		assertTrue(detail.getIntent().getBooleanExtra("out", false));
	}

	/** the detail page's sign_btn follows the campaign's state; 主办方介绍 opens the organizer page. */
	@Test
	public void campaignDetailSignStateAndOrganizer() {
		ActionActivity full = campaign("207");
		assertEquals("活动详情", text(full, R.id.title));
		// Campaign 207 is full; sign_btn stays clickable and only toasts.
		assertEquals("已售罄", text(full, R.id.sign_btn));
		full.findViewById(R.id.sign_btn).performClick();
		assertEquals("该活动报名人数已满", ShadowToast.getTextOfLatestToast());
		// Campaign 205 is past its date.
		assertEquals("已过期", text(campaign("205"), R.id.sign_btn));
		full.findViewById(R.id.company_description).performClick();
		Activity company = AppHost.next();
		assertEquals(CompanyActivity.class, company.getClass());
		// The organizer page URL is keyed by the campaign id.
		assertTrue(shadowOf((WebView) company.findViewById(R.id.m_webview)).getLastLoadedUrl().contains("campaign.get_organization_info/207"));
	}

	/** collect_btn collects the campaign on the server, a second tap uncollects it. */
	@Test
	public void collectAndUncollectCampaign() {
		AppHost.login(VIP);
		ActionActivity detail = campaign("203");
		detail.findViewById(R.id.collect_btn).performClick();
		assertTrue(AppHost.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// request() returns the last match, which here is the add just made.
		String add = request("rest/collect.add");
		// The form must carry the campaign id and type huodong; the request is the failure
		// message.
		assertTrue(add, add.contains("fid=203") && add.contains("type=huodong"));
		detail.findViewById(R.id.collect_btn).performClick();
		assertTrue(AppHost.until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Cancel carries the id in the path rather than in a form.
		assertNotNull(request("rest/collect.cancel/203"));
	}

	/** share_btn opens the ShareDialog; its share button sends the page through the ACTION_SEND chooser. */
	@Test
	public void shareCampaignOpensChooser() {
		ActionActivity detail = campaign("201");
		detail.findViewById(R.id.share_btn).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareDialog);
		share.findViewById(R.id.share_send_btn).performClick();
		// The chooser is started on the application, so it is read from there.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("春季防癌体检") && shared.contains("campaign.page/201"));
	}

	/** 我要报名 ▸ count, name and phone ▸ 稍候支付 ▸ confirm ▸ the order is made and its number shown. */
	@Test
	public void signUpCreatesOrder() {
		AppHost.login(VIP);
		BuyActivity buy = buy("张三");
		assertEquals("报名支付", text(buy, R.id.title));
		// The count drop-down offers 9 choices.
		assertEquals(9, ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getAdapter().getCount());
		assertEquals("1人", text(buy, R.id.number));
		buy.findViewById(R.id.buy_after_btn).performClick();
		String id = confirm("稍候再支付吗?");
		// The sign-up screen closes once the order is made.
		assertTrue(buy.isFinishing());
		String sent = request("rest/registration.add");
		assertTrue(sent, sent.contains("cid=201") && sent.contains("quantity=1") && sent.contains("uname=张三"));
		// The id is digits only, because the order number on the order page ends with it.
		assertTrue(id.matches("\\d+"));
	}

	/** an empty contact name is refused before any order is sent. */
	@Test
	public void signUpWithoutNameIsRefused() {
		AppHost.login(VIP);
		buy("").findViewById(R.id.buy_right_now).performClick();
		assertEquals("联系人姓名不能为空", ShadowToast.getTextOfLatestToast());
		// No dialog at all: the refusal comes before the confirmation step.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** 立即支付 ▸ ChargeActivity; no channel is refused; with 微信 the server's charge goes to the payment screen, which answers unpaid. */
	@Test
	public void payWithChannelIsAnsweredUnpaid() throws Exception {
		AppHost.login(VIP);
		order(R.id.buy_right_now, "立即支付吗?");
		ChargeActivity charge = (ChargeActivity) AppHost.next();
		// pay_num fills in only after the order has loaded.
		assertTrue(AppHost.until(() -> "99.0元".equals(text(charge, R.id.pay_num)), 10000));
		charge.findViewById(R.id.charge_btn).performClick();
		// Without a channel the tap is refused before any charge is asked for.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		((ListView) charge.findViewById(R.id.charge_list)).performItemClick(null, 0, 0);
		// Row 0 is 微信, sent as channel wx.
		charge.findViewById(R.id.charge_btn).performClick();
		// peek leaves the intent queued so AppHost.next() can still start the payment screen.
		assertTrue(AppHost.until(() -> shadowOf(charge.getApplication()).peekNextStartedActivity() != null, 10000));
		Intent request = shadowOf(charge.getApplication()).peekNextStartedActivity();
		assertEquals(charge.getPackageName() + ".wxapi.WXPayEntryActivity", request.getComponent().getClassName());
		String sent = request("rest/payment.get.charge");
		// The amount is in cents: 99.0元 is 9900.
		assertTrue(sent, sent.contains("\"channel\":\"wx\"") && sent.contains("\"amount\":9900"));
		JSONObject made = new JSONObject(request.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		assertTrue(made.getString("id").startsWith("ch_"));
		// The JSON body of the recorded request starts at its first '{'; the charge must echo its
		// orderNo.
		assertEquals(new JSONObject(sent.substring(sent.indexOf('{'))).getString("orderNo"), made.getString("order_no"));
		assertEquals(9900, made.getInt("amount"));
		Activity payment = AppHost.next();
		// Feeds the payment screen's own result back to ChargeActivity as its activity result.
		shadowOf(charge).receiveResult(request, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(shown, shown.startsWith("fail\n未支付"));
		// An unpaid answer must never report pay_success.
		assertNull(request("rest/order.pay_success"));
	}

	/** a price in yuan and jiao is charged to the cent (19.9元 is 1990 cents, not 1989). */
	@Test
	public void chargeRoundsPriceToCents() throws Exception {
		// 19.9 * 100 in double is 1989.9999999999998; truncating gives 1989, rounding gives 1990.
		campaigns().get(0).getAsJsonObject().addProperty("price", 19.9);
		AppHost.login(VIP);
		order(R.id.buy_right_now, "立即支付吗?");
		ChargeActivity charge = (ChargeActivity) AppHost.next();
		assertTrue(AppHost.until(() -> "19.9元".equals(text(charge, R.id.pay_num)), 10000));
		((ListView) charge.findViewById(R.id.charge_list)).performItemClick(null, 0, 0);
		charge.findViewById(R.id.charge_btn).performClick();
		// Only the charge request is awaited; the test checks its amount, not any screen.
		assertTrue(AppHost.until(() -> request("rest/payment.get.charge") != null, 10000));
		assertTrue(request("rest/payment.get.charge").contains("\"amount\":1990"));
	}

	/** 购买 before the order has loaded, or after its load failed (which is told), does nothing. */
	@Test
	public void chargeBeforeOrderLoadsDoesNothing() {
		AppHost.login(VIP);
		// create() only: the order with id "1" starts loading, and its load ends in failure.
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, new Intent().putExtra("orderId", "1")).create().get();
		((ListView) charge.findViewById(R.id.charge_list)).performItemClick(null, 0, 0);
		// The first tap comes before the load has answered.
		charge.findViewById(R.id.charge_btn).performClick();
		assertTrue(AppHost.until(() -> "网络异常,请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The second tap comes after the failure toast; neither tap may start a screen.
		charge.findViewById(R.id.charge_btn).performClick();
		// getNextStartedActivity consumes the queue, so null means nothing was started by either
		// tap.
		assertNull(shadowOf(charge.getApplication()).getNextStartedActivity());
	}

	/** a coupon covering the whole order pays it with nothing to charge: 支付成功, and the order is paid. */
	@Test
	public void couponsCoveringOrderPayIt() {
		AppHost.login(VIP);
		String id = order(R.id.buy_right_now, "立即支付吗?");
		ChargeActivity charge = (ChargeActivity) AppHost.next();
		ListView tickets = list(charge, R.id.ticket_list);
		tickets.performItemClick(null, 0, 0);
		assertEquals("1张", text(charge, R.id.ticket_num));
		// no_charge shows once the coupons leave nothing to charge.
		assertEquals(View.VISIBLE, charge.findViewById(R.id.no_charge).getVisibility());
		charge.findViewById(R.id.charge_btn).performClick();
		assertTrue(AppHost.until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(charge.isFinishing());
		// A fresh OrderActivity reads the state back from the server.
		Activity order = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("id", id)).setup().get();
		assertTrue(AppHost.until(() -> "已支付".equals(text(order, R.id.order_status)), 10000));
	}

	/** me ▸ 我的活动 lists the user's orders; a row opens the order. */
	@Test
	public void myCampaignsListsOrders() {
		Activity home = AppHost.login(VIP);
		String id = order(R.id.buy_after_btn, "稍候再支付吗?");
		home.findViewById(R.id.me_btn).performClick();
		ListView me = (ListView) home.findViewById(R.id.me_list);
		// Row 2 of the me list is 我的活动.
		me.performItemClick(null, 2, 2);
		Activity mine = AppHost.next();
		assertEquals(MyActionActivity.class, mine.getClass());
		ListView rows = list(mine, R.id.m_action_list);
		// Only the order just made is listed.
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("春季防癌体检", text(row, R.id.title));
		assertEquals("未支付", text(row, R.id.status));
		rows.performItemClick(null, 0, 0);
		Activity order = AppHost.next();
		assertEquals(OrderActivity.class, order.getClass());
		assertEquals(id, order.getIntent().getStringExtra("id"));
	}

	/** an unpaid order shows its number and 未支付; pay_btn opens ChargeActivity for it. */
	@Test
	public void orderDetailUnpaidOpensCharge() {
		AppHost.login(VIP);
		String id = order(R.id.buy_after_btn, "稍候再支付吗?");
		Activity order = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("id", id)).setup().get();
		assertTrue(AppHost.until(() -> "未支付".equals(text(order, R.id.order_status)), 10000));
		assertEquals("订单详情", text(order, R.id.title));
		// "NO", then eight digits, then the order id.
		assertTrue(text(order, R.id.order_no).matches("订单号: NO\\d{8}" + id));
		assertEquals("张三", text(order, R.id.name));
		order.findViewById(R.id.pay_btn).performClick();
		Activity charge = AppHost.next();
		assertEquals(ChargeActivity.class, charge.getClass());
		assertEquals(id, charge.getIntent().getStringExtra("orderId"));
	}

	/** pay_btn tapped before the order has loaded does nothing. */
	@Test
	public void orderPayBeforeLoadDoesNothing() {
		AppHost.login(VIP);
		Activity order = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("id", "1")).create().get();
		// create() only: the tap comes before the order has loaded.
		order.findViewById(R.id.pay_btn).performClick();
		assertNull(shadowOf(order.getApplication()).getNextStartedActivity());
	}

	/**
	 * Reads a TextView inside either an activity or a row view.
	 */
	private static String text(Object where, int id) {
		View view = where instanceof Activity ? ((Activity) where).findViewById(id) : ((View) where).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** The list once its adapter has rows. */
	private static ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// An adapter with no rows yet does not count as loaded.
		assertTrue(AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
		return list;
	}

	/** A drag that ends at the bottom of the scroll view. */
	private static void drag(View scroll) {
		// Scrolls far past any content so the view sits at its end before the touch.
		scroll.scrollTo(0, 100000);
		// A move followed by an up: the next page is asked for when a touch ends at the bottom.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Binds row n, which has a picture, and once it shows binds row n + 1 (without one) to that view; returns its picture then. */
	private static Drawable rebound(BaseAdapter rows, int n) {
		View row = rows.getView(n, null, null);
		ImageView image = row.findViewById(R.id.img2);
		assertTrue(AppHost.until(() -> image.getDrawable() != null, 10000));
		// Passes the first row's view as convertView, so it is recycled for the next row.
		rows.getView(n + 1, row, null);
		return image.getDrawable();
	}

	/** The stand-in's campaigns, to change before the app asks for them. */
	private static JsonArray campaigns() throws ReflectiveOperationException {
		// Private field read by reflection; changes show in what the server answers next.
		Field data = BackendServer.class.getDeclaredField("data");
		data.setAccessible(true);
		return ((JsonObject) data.get(AppHost.server)).getAsJsonArray("campaigns");
	}

	/** The last request the server received on that path, or null. */
	private static String request(String path) {
		String found = null;
		for (String r : AppHost.server.requests()) {
			// Keeps overwriting, so the last match wins; the path is matched as a substring of the
			// whole recorded request.
			found = r.contains("api.example/" + path) ? r : found;
		}
		return found;
	}

	/** Opens the campaign from the all-campaigns list (ids 201.. in list order) and waits for its detail. */
	private static ActionActivity campaign(String id) {
		ListView rows = list(Robolectric.buildActivity(ActionListActivity.class).setup().get(), R.id.action_list);
		// Ids run from 201 in list order, so 207 is row 6.
		int position = Integer.parseInt(id) - 201;
		rows.performItemClick(null, position, position);
		ActionActivity detail = (ActionActivity) AppHost.next();
		WebView page = (WebView) detail.findViewById(R.id.m_webview);
		// The detail counts as ready once its page URL is loaded.
		assertTrue(AppHost.until(() -> shadowOf(page).getLastLoadedUrl() != null, 10000));
		return detail;
	}

	/** 我要报名 on campaign 201, then 1 person from the drop-down, the name and a phone. */
	private static BuyActivity buy(String name) {
		campaign("201").findViewById(R.id.sign_btn).performClick();
		BuyActivity buy = (BuyActivity) AppHost.next();
		// down_btn opens the count popup; row 0 is 1人.
		buy.findViewById(R.id.down_btn).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
		((EditText) buy.findViewById(R.id.username)).setText(name);
		((EditText) buy.findViewById(R.id.phone)).setText("13900000009");
		return buy;
	}

	/** Confirms the dialog asking that question; returns the order id of the toast. */
	private static String confirm(String question) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
		// In this dialog alert_negative is the confirming button.
		dialog.findViewById(R.id.alert_negative).performClick();
		String prefix = "订单已生成,订单号为:";
		// String.valueOf turns a missing toast into "null" so startsWith cannot throw before any
		// toast.
		assertTrue(AppHost.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(prefix), 10000));
		return ShadowToast.getTextOfLatestToast().substring(prefix.length());
	}

	private static String order(int button, String question) {
		buy("张三").findViewById(button).performClick();
		return confirm(question);
	}
}
