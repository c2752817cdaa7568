package com.dortavan.cancerprevent.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavan.cancerprevent.AppHost;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.activity.CouponsActivity;
import com.dortavan.cancerprevent.activity.GroupListActivity;
import com.dortavan.cancerprevent.activity.GroupTicketsActivity;
import com.dortavan.cancerprevent.activity.InsuranceActivity;
import com.dortavan.cancerprevent.activity.MyInsuranceActivity;
import com.dortavan.cancerprevent.activity.PayActivity;
import com.dortavan.cancerprevent.activity.VIPActivity;
import com.dortavan.cancerprevent.adapter.CouponsAdapter;
import com.dortavan.cancerprevent.model.Ticket;
import com.dortavan.cancerprevent.util.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** VIP and insurance jobs: coupons, VIP by policy number, groups, policies, policy upload, interpretation, claims. */
@RunWith(RobolectricTestRunner.class)
public class VipInsuranceJobsTest {

	/** Rows of Home's me list (HomeActivity.initMeViewPager). */
	private static final int MY_POLICIES = 0, MY_COUPONS = 3;
	/**
	 * Written unchanged as every camera shot, so any upload whose size differs from JPEG.length
	 * came from somewhere else.
	 */
	private static final byte[] JPEG = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0, (byte) 0xFF, (byte) 0xD9 };
	/** The gallery's image, of a size no camera shot here has. */
	private static final byte[] PICKED = Arrays.copyOf(JPEG, 333);

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.settle();
	}

	/** Shows Home's me tab. */
	private static Activity meTab(Activity home) {
		home.findViewById(R.id.me_btn).performClick();
		// The me list is looked up only after the wait, because the tab content can appear after
		// the click returns.
		assertTrue(AppHost.until(() -> home.findViewById(R.id.me_list) != null, 10000));
		return home;
	}

	/** Opens a row of Home's me list. */
	private static Activity me(Activity home, int row) {
		((ListView) meTab(home).findViewById(R.id.me_list)).performItemClick(null, row, row);
		return AppHost.next();
	}

	/** Logs in the VIP user and opens a row of Home's me list. */
	private static Activity me(int row) {
		return me(AppHost.login("13800000001"), row);
	}

	private static ListView list(Activity act, int id, int rows) {
		ListView list = (ListView) act.findViewById(id);
		// Requires an exact count, so a list that loads more rows or fewer fails. The resource
		// entry name in the message says which list it was.
		assertTrue("rows of " + act.getResources().getResourceEntryName(id),
				AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 10000));
		return list;
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a fresh row. The text read is therefore the
		// adapter's binding for that position, whatever rows the ListView has laid out.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static boolean toast(String text) {
		// Only the latest toast counts. A matching toast followed by another one before the check
		// still fails.
		return AppHost.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private static boolean requested(String path) {
		// Substring match over every request recorded so far in this test. A path also matches any
		// longer path or body line that contains it.
		return AppHost.until(() -> AppHost.server.requests().stream().anyMatch(r -> r.contains(path)), 10000);
	}

	/**
	 * The device's media store as far as a capture intent needs it: the platform asks it to scan a
	 * file output (targetSdk below 30) and answers the file itself, so the file path stays the output.
	 */
	public static class MediaStand extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Acts as the camera: writes a JPEG at the capture intent's EXTRA_OUTPUT and answers RESULT_OK. */
	private static void shoot(Activity act) throws Exception {
		// Result data is null, as with a real capture to EXTRA_OUTPUT. The app must read the image
		// from the path it passed, not from the result.
		shadowOf(act).receiveResult(shot(act), Activity.RESULT_OK, null);
	}

	/** The camera's part of shoot, up to the written JPEG; returns the capture intent. */
	private static Intent shot(Activity act) throws Exception {
		// Registered before the camera button is tapped, so the provider exists when the app
		// builds the capture intent.
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
		ShadowDialog.getLatestDialog().findViewById(R.id.take_camera_btn).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// No camera app runs, so the test writes the file itself at the path the app asked for.
		// Its folder may not exist yet.
		File file = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), JPEG);
		// Removed only when the JVM exits, not after each test.
		file.deleteOnExit();
		return shot.intent;
	}

	/** Acts as the gallery: answers the pick with a content Uri of PICKED. */
	private static void pick(Activity act) {
		ShadowDialog.getLatestDialog().findViewById(R.id.take_album_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri image = Uri.parse("content://media/external/images/media/7");
		// Registered before the result is delivered, so the app's first open of the Uri reads
		// PICKED. A ByteArrayInputStream can only be read through once.
		shadowOf(act.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(PICKED));
		shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
	}

	/** my coupons lists the user's rows; an overdue one is deleted after the confirm and is gone on reload. */
	@Test
	public void couponsListAndDeleteOverdue() {
		Activity coupons = me(MY_COUPONS);
		assertEquals(CouponsActivity.class, coupons.getClass());
		ListView list = list(coupons, R.id.coupons_list, 3);
		assertEquals("体检抵用券", text(row(list, 0), R.id.ticket_name));
		assertEquals("2万", text(row(list, 1), R.id.money));
		View overdue = row(list, 2);
		assertEquals("旧体检券", text(overdue, R.id.ticket_name));
		// Only the overdue row offers deletion here. Rows 0 and 1 are not checked for it.
		assertEquals(View.VISIBLE, overdue.findViewById(R.id.delete_img).getVisibility());
		overdue.findViewById(R.id.delete_img).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除吗?", text(confirm.getWindow().getDecorView(), R.id.alert_message));
		// In this confirm dialog the alert_negative button is the one that deletes; the success
		// toast below depends on it.
		confirm.findViewById(R.id.alert_negative).performClick();
		assertTrue(toast("删除成功"));
		// A new wait for two rows is needed: the adapter must be replaced or refreshed after the
		// delete, not just lose a row locally.
		list = list(coupons, R.id.coupons_list, 2);
		assertEquals("专家门诊券", text(row(list, 1), R.id.ticket_name));
	}

	/** a recycled coupon row bound to a usable, enabled coupon drops the last coupon's grey background and 未启用 label. */
	@Test
	public void recycledCouponRowShowsItsOwnState() {
		// Three states for one recycled row: used, not yet started (intervalDays -1, shown 未启用)
		// and usable with 30 days left.
		List<Ticket> tickets = JsonUtils.getTickets("[{\"useStatus\":\"used\"},{\"intervalDays\":-1},{\"intervalDays\":30}]");
		CouponsAdapter adapter = new CouponsAdapter(RuntimeEnvironment.getApplication(), tickets, null, null);
		// Row inflated for the used coupon and then rebound, so anything the used state sets must
		// be reset by the usable one.
		View row = adapter.getView(0, null, null);
		adapter.getView(2, row, null);
		assertTrue(row.findViewById(R.id.left_bg).getBackground() instanceof ColorDrawable);
		// Passing through the not-started state before the usable one checks that its 未启用 label is
		// replaced by 剩余 again.
		adapter.getView(1, row, null);
		adapter.getView(2, row, null);
		assertEquals("剩余", text(row, R.id.end_date_name));
	}

	/** a user without groups lands on VIP; a known policy number promotes them and refreshes the groups. */
	@Test
	public void vipByPolicyNumber() {
		// 13800000002 has no groups, which is why login ends on VIPActivity and not on Home.
		Activity vip = AppHost.login("13800000002");
		assertEquals(VIPActivity.class, vip.getClass());
		((EditText) vip.findViewById(R.id.account)).setText("PN1001");
		vip.findViewById(R.id.ok_btn).performClick();
		// MyApplication.groups is static and filled after the match answer, so the test waits on
		// it rather than on the screen.
		assertTrue(AppHost.until(() -> MyApplication.groups != null && MyApplication.groups.size() == 1, 10000));
		assertEquals("金卡会员", MyApplication.groups.get(0).getName());
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("恭喜您晋级为", text(dialog, R.id.alert_title));
		// The 2 is the number of coupons issued for the matched group, passed on from the server's
		// count.
		assertEquals("获得2张优惠券", text(dialog, R.id.alert_message));
		assertEquals("查看VIP特权", text(dialog, R.id.alert_negative));
	}

	/** an empty number is refused on the screen, an unknown one by the server. */
	@Test
	public void vipRefusesEmptyAndUnknownNumbers() {
		Activity vip = AppHost.login("13800000002");
		vip.findViewById(R.id.ok_btn).performClick();
		// Checked at once, without waiting: the empty number is refused on the screen before any
		// request is sent.
		assertEquals("保单号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) vip.findViewById(R.id.account)).setText("PN9999");
		vip.findViewById(R.id.ok_btn).performClick();
		// Waited for, since this refusal only comes back from the server.
		assertTrue(toast("保单号不存在"));
	}

	/** Home's me top opens the group list; a group shows its name, description and coupons. */
	@Test
	public void groupListToGroupCoupons() {
		meTab(AppHost.login("13800000001")).findViewById(R.id.me_top_layout).performClick();
		Activity groups = AppHost.next();
		assertEquals(GroupListActivity.class, groups.getClass());
		ListView list = list(groups, R.id.m_list, 1);
		// The group list's row is itself the TextView, not a layout holding one.
		assertEquals("金卡会员", ((TextView) row(list, 0)).getText().toString());
		list.performItemClick(null, 0, 0);
		Activity tickets = AppHost.next();
		assertEquals(GroupTicketsActivity.class, tickets.getClass());
		list = list(tickets, R.id.coupons_list, 3);
		assertEquals("金卡会员", text(tickets.getWindow().getDecorView(), R.id.title));
		assertTrue(text(tickets.getWindow().getDecorView(), R.id.description).startsWith("金卡会员说明:"));
		assertEquals("体检抵用券", text(row(list, 0), R.id.ticket_name));
	}

	/** my policies fills both tabs from the server with the policy number and status. */
	@Test
	public void myPoliciesTwoTabs() {
		Activity policies = me(MY_POLICIES);
		assertEquals(MyInsuranceActivity.class, policies.getClass());
		ListView list = list(policies, R.id.insurance_list, 2);
		assertEquals("我的保单(保单号:PA2024001)", text(row(list, 0), R.id.name));
		assertEquals("有效中", text(row(list, 0), R.id.status));
		assertEquals("已过期", text(row(list, 1), R.id.status));
		// With policies on the list the large upload button is hidden.
		assertEquals(View.GONE, policies.findViewById(R.id.upload_btn).getVisibility());
		// The second tab's list is filled from the same load, without tapping its tab first.
		assertEquals("我的保单(保单号:PA2023009)", text(row(list(policies, R.id.insurance_pay_list, 2), 1), R.id.name));
	}

	/** with no policies the upload button stays and the claims tab asks for a policy photo. */
	@Test
	public void noPoliciesClaimsTabAsksForUpload() {
		Activity vip = AppHost.login("13800000002");
		// Skipping the VIP screen leads on to Home, which AppHost.next returns.
		vip.findViewById(R.id.cancel_btn).performClick();
		Activity policies = me(AppHost.next(), MY_POLICIES);
		// The claims tab is tapped only after the policy list was requested, so the tab already
		// knows the list is empty when it asks for a photo.
		assertTrue(requested("insurance.list.policy"));
		policies.findViewById(R.id.insurance_pay).performClick();
		assertEquals(View.VISIBLE, policies.findViewById(R.id.upload_btn).getVisibility());
		assertEquals("请上传您的保单图片,我们将为您解读保单理赔",
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_message));
	}

	/** a policy photo from the camera is uploaded and added; the list reloads with it under review. */
	@Test
	public void uploadPolicyPhoto() throws Exception {
		Activity policies = me(MY_POLICIES);
		// Waiting for the first two rows before uploading keeps the three-row check below from
		// passing on the first load.
		list(policies, R.id.insurance_list, 2);
		policies.findViewById(R.id.upload_small_btn).performClick();
		shoot(policies);
		assertTrue(toast("保单上传成功"));
		ListView list = list(policies, R.id.insurance_list, 3);
		assertEquals("审核中", text(row(list, 2), R.id.status));
		assertTrue(requested("rest/file/upload"));
		assertTrue(requested("insurance.add.policy"));
	}

	/** a policy image picked from the gallery is the one uploaded. */
	@Test
	public void uploadPolicyFromGallery() {
		Activity policies = me(MY_POLICIES);
		list(policies, R.id.insurance_list, 2);
		policies.findViewById(R.id.upload_small_btn).performClick();
		pick(policies);
		assertTrue(toast("保单上传成功"));
		// The server records each multipart file as its length in bytes, so this length shows the
		// picked image was the one sent.
		assertTrue(requested(PICKED.length + " bytes"));
	}

	/** the photo still goes up when the screen was recreated while the camera was open. */
	@Test
	public void uploadPolicyPhotoAfterRecreate() throws Exception {
		AppHost.login("13800000001");
		// Built with an ActivityController rather than reached through Home, so that the same
		// screen can be recreated.
		ActivityController<MyInsuranceActivity> screen = Robolectric.buildActivity(MyInsuranceActivity.class).setup();
		list(screen.get(), R.id.insurance_list, 2);
		screen.get().findViewById(R.id.upload_small_btn).performClick();
		// shot, not shoot: the result must go to the recreated instance. The screen therefore has
		// to keep the pending photo path across recreation.
		Intent shot = shot(screen.get());
		shadowOf(screen.recreate().get()).receiveResult(shot, Activity.RESULT_OK, null);
		assertTrue(toast("保单上传成功"));
	}

	/** a reviewed policy opens its interpretation with the company and both claim lists, every unpaid row on screen. */
	@Test
	public void policyInterpretation() {
		Activity policies = me(MY_POLICIES);
		list(policies, R.id.insurance_list, 2).performItemClick(null, 0, 0);
		Activity detail = AppHost.next();
		assertEquals(InsuranceActivity.class, detail.getClass());
		ListView unpaid = list(detail, R.id.unpay_list, 2);
		// getChildCount counts rows actually laid out, unlike the adapter count checked above. A
		// list measured too short lays out fewer than two.
		assertTrue("both unpaid claims laid out", AppHost.until(() -> unpaid.getChildCount() == 2, 3000));
		assertEquals("安康人寿保险", text(detail.getWindow().getDecorView(), R.id.company_text));
		list(detail, R.id.pay_list, 1);
	}

	/** an in-force policy's claim shows the materials after both terms and uploads a material photo. */
	@Test
	public void claimAcceptTermsAndUploadMaterial() throws Exception {
		Activity policies = me(MY_POLICIES);
		row(list(policies, R.id.insurance_pay_list, 2), 0).findViewById(R.id.pay_btn).performClick();
		Activity pay = AppHost.next();
		assertEquals(PayActivity.class, pay.getClass());
		View materials = pay.findViewById(R.id.m_list);
		// The materials stay hidden until both terms are accepted; accepting the first alone
		// changes nothing.
		assertEquals(View.INVISIBLE, materials.getVisibility());
		pay.findViewById(R.id.is_scope1_btn).performClick();
		assertEquals(View.INVISIBLE, materials.getVisibility());
		pay.findViewById(R.id.is_scope2_btn).performClick();
		assertEquals(View.VISIBLE, materials.getVisibility());
		String id = pay.getIntent().getStringExtra("ipId");
		// Acceptance of the first term is stored per policy under "scope1_" plus the ipId in the
		// mydata preferences.
		assertEquals("open", RuntimeEnvironment.getApplication().getSharedPreferences("mydata", 0).getString("scope1_" + id, ""));
		ListView list = list(pay, R.id.m_list, 3);
		View idCard = row(list, 0);
		assertEquals("立即上传", text(idCard, R.id.btn_text));
		assertEquals("预审通过", text(row(list, 1), R.id.btn_text));
		idCard.findViewById(R.id.pay_btn).performClick();
		shoot(pay);
		assertTrue(toast("上传成功"));
		// Row 0 is rebuilt from the adapter on each poll, so only a reloaded material status turns
		// it to 审核中.
		assertTrue(AppHost.until(() -> "审核中".equals(text(row(list, 0), R.id.btn_text)), 10000));
	}

	/** a material image picked from the gallery is the one uploaded. */
	@Test
	public void claimMaterialFromGallery() {
		Activity policies = me(MY_POLICIES);
		row(list(policies, R.id.insurance_pay_list, 2), 0).findViewById(R.id.pay_btn).performClick();
		Activity pay = AppHost.next();
		row(list(pay, R.id.m_list, 3), 0).findViewById(R.id.pay_btn).performClick();
		pick(pay);
		assertTrue(toast("上传成功"));
		assertTrue(requested(PICKED.length + " bytes"));
	}

	/** the terms tapped before the materials have loaded open nothing; tapped after, they show the terms page. */
	@Test
	public void claimTermsTappedBeforeLoad() {
		Activity policies = me(MY_POLICIES);
		row(list(policies, R.id.insurance_pay_list, 2), 0).findViewById(R.id.pay_btn).performClick();
		// The intent is taken from the application and the activity only created, so the first tap
		// falls before the materials have loaded.
		Intent claim = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity pay = Robolectric.buildActivity(PayActivity.class, claim).create().get();
		// This tap must open nothing. The dialog read below is the one opened after the load.
		pay.findViewById(R.id.scope_text).performClick();
		list(pay, R.id.m_list, 3);
		pay.findViewById(R.id.scope_text).performClick();
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.m_webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("insurance_product.terms"));
	}

	/** a policy that is not in force is refused a claim. */
	@Test
	public void claimRefusedForExpiredPolicy() {
		Activity policies = me(MY_POLICIES);
		// Row 1 of the claims tab is the policy that is not in force. It is refused on the screen,
		// so the toast is checked without waiting.
		row(list(policies, R.id.insurance_pay_list, 2), 1).findViewById(R.id.pay_btn).performClick();
		assertEquals("该保单不能进行理赔", ShadowToast.getTextOfLatestToast());
	}
}
