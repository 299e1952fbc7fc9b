/*
 * Tests the orders pages reached from "my": the tabbed lists by state, one order's timeline and
 * detail tabs, the refund, the step screens and the comment flow. TestServer starts with two
 * seeded orders, TK0001 among them, and paidOrder adds more through the same order call the pay
 * screen uses, then marks each one paid, as to book or to use. page switches a tabbed screen by
 * tapping its title, and orders waits for a list of an exact length, so each count passed in must
 * match the server's orders. The last test stores an expired token and waits until the login
 * screen is started.
 */
package com.almefen.myOrders;

import static com.almefen.ScreenFlow.adapter;
import static com.almefen.ScreenFlow.next;
import static com.almefen.ScreenFlow.row;
import static com.almefen.ScreenFlow.start;
import static com.almefen.ScreenFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.gallery.select.photo.MultiplePickActivity;
import com.almefen.myOrders.widget.IndicatorFragmentActivity;
import com.almefen.myOrders.widget.TitleIndicator;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.MineActivity;
import com.almefen.util.DataConfig;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * My orders, from the "my" page: the lists by state, paged, with the book code and booking again;
 * one order's timeline and details; a refund; the inspection report, site photos and adviser; a
 * comment with ratings, text and a photo, read back afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The login token, which paidOrder needs in its request body.
	 */
	private String token;

	@Before
	public void setUp() {
		TestServer.reset();
		token = TestServer.login(app);
	}

	/** An upkeep order at M1 made as the pay screen makes it, then paid; booked when bookTime is not empty. */
	private String paidOrder(String bookTime) throws Exception {
		// CUST_ID and TOKEN identify the logged-in user; the rest describes an upkeep order for P1
		// at M1 with a fee of 300, already paid in full.
		JSONObject body = new JSONObject().put("CUST_ID", TestServer.PHONE).put("TOKEN", token).put("PROV_SID", "M1")
				.put("PDUS", "P1").put("SRV_TYPE", "85").put("CAR_ID", "沪A12345").put("CAR_UUID", "T4")
				.put("ORDER_FEE", "300").put("PAYED_FEE", "300");
		String task = TestServer.call("optAppOrderApply", body).getJSONObject("details").getString("TASK_ID");
		// State 75 marks the order paid; an empty bookTime makes it 待预约, and any other value makes
		// it 待使用, booked at that time.
		TestServer.update("order", "TASK_ID", task, new JSONObject().put("TASK_STATE", "75")
				.put("ORDER_STATE_NAME", bookTime.isEmpty() ? "待预约" : "待使用").put("ASK_SRV_TIME_START", bookTime));
		return task;
	}

	/** The "my" page, then my orders. */
	private MyOtrdersActivity openOrders() {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class,
				new Intent(app, MineActivity.class).putExtra("showDot", true)).setup().get();
		// With the showDot extra, the "my" page shows the orders dot before the orders are opened.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_orders_dot).getVisibility());
		mine.findViewById(R.id.mine_orders).performClick();
		return next(mine);
	}

	/** A tab's page (0 all, 1 to book, 2 to use, 3 to review), made visible as a tap on its title does. */
	private static View page(IndicatorFragmentActivity a, int tab) {
		((TitleIndicator) a.findViewById(R.id.pagerindicator)).getChildAt(tab).performClick();
		// The tapped tab's fragment view is read from the pager's adapter at the same index.
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
	}

	private static ListView orders(View page, int count) {
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
		TestServer.await(count + " orders", () -> adapter(list).getCount() == count);
		return list;
	}

	/** Fingers drawn up over the list until it pulls up for the next page, as the user does at its end. */
	private static void pullUp(PullToRefreshListView list) {
		float x = list.getWidth() / 2f;
		float y = list.getHeight() - 10;
		for (int gesture = 0; gesture < 20 && !list.isRefreshing(); gesture++) {
			long t = android.os.SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 300, 0));
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		}
	}

	/**
	 * Finds the row index by TASK_ID; an absent order fails the test.
	 */
	private static int position(ListView list, String taskId) {
		for (int i = 0; i < adapter(list).getCount(); i++) {
			if (taskId.equals(((JSONObject) adapter(list).getItem(i)).optString("TASK_ID"))) {
				return i;
			}
		}
		throw new AssertionError("no order " + taskId);
	}

	/** Opens an order of the all-orders list (of count orders): its timeline and detail pages. */
	private OtrdersDetailsActivity openOrder(String taskId, int count) {
		MyOtrdersActivity a = openOrders();
		ListView all = orders(page(a, 0), count);
		row(all, position(all, taskId)).findViewById(R.id.ll_order_details).performClick();
		return next(a);
	}

	/** The detail page of an open order, once loaded. */
	private static View details(OtrdersDetailsActivity d) {
		final View details = page(d, 1);
		// The detail tab is filled from the server, so it counts as loaded once the order number
		// text is non-empty.
		TestServer.await("the order's details", () -> text(details, R.id.tv_dingnumber).length() > 0);
		return details;
	}

	/** Taps the button of the timeline's step with this state. */
	private static void step(OtrdersDetailsActivity d, String stateId) {
		final ListView flow = (ListView) page(d, 0).findViewById(R.id.list);
		TestServer.await("the timeline", () -> adapter(flow).getCount() > 0);
		// Every row with the matching STATE_ID is tried in turn, and the first of the top, centre
		// and bottom buttons present in its layout is tapped; with no such row or button, the test
		// fails.
		for (int i = 0; i < adapter(flow).getCount(); i++) {
			if (stateId.equals(((JSONObject) adapter(flow).getItem(i)).optString("STATE_ID"))) {
				View row = row(flow, i);
				for (int id : new int[] { R.id.tv_top_button, R.id.tv_center_button, R.id.tv_bottom_button }) {
					if (row.findViewById(id) != null) {
						row.findViewById(id).performClick();
						return;
					}
				}
			}
		}
		throw new AssertionError("no step " + stateId);
	}

	@Test
	public void ordersByStatePagedWithBookCodeAndBookingAgain() throws Exception {
		// Two seeded orders plus these four make six: one booked, three to book.
		String toBook = paidOrder("");
		String toUse = paidOrder("2030-01-02 10:00");
		paidOrder("");
		paidOrder("");
		MyOtrdersActivity a = openOrders();

		// six orders: five a page, the sixth on pulling up, then no more
		PullToRefreshListView pull = (PullToRefreshListView) page(a, 0).findViewById(R.id.pulltorefreshlistview);
		// Five orders arrive on the first page; the first pull brings the sixth, and the second
		// pull is answered with the end-of-data toast.
		orders(page(a, 0), 5);
		pullUp(pull);
		orders(page(a, 0), 6);
		pullUp(pull);
		TestServer.await("the end of the list", () -> "已没有更多数据".equals(ShadowToast.getTextOfLatestToast()));

		// The to-book tab holds three orders, the to-review tab one, and the to-use tab only the
		// booked order.
		ListView unbook = orders(page(a, 1), 3);
		assertEquals("预约时间", text(row(unbook, position(unbook, toBook)), R.id.tv_orders_comments));
		ListView unreview = orders(page(a, 3), 1);
		assertEquals("去评价", text(row(unreview, 0), R.id.tv_orders_comments));

		ListView unuse = orders(page(a, 2), 1);
		View used = row(unuse, position(unuse, toUse));
		String code = TestServer.record("order", "TASK_ID", toUse).getString("BOOK_CODE");
		used.findViewById(R.id.tv_orders_comments).performClick();
		android.app.Dialog qr = ShadowDialog.getLatestDialog();
		// The dialog groups the first twelve characters of the book code in fours, so a code of
		// 123456789012 shows as 1234 5678 9012.
		assertEquals(code.substring(0, 4) + " " + code.substring(4, 8) + " " + code.substring(8, 12),
				text(qr.findViewById(android.R.id.content), R.id.book_code_tv));
		assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap());
		qr.findViewById(R.id.cancle).performClick();
		assertTrue(!qr.isShowing());

		// On a booked order, the second button reads 重新预约 and starts OrderPickupActivity for the
		// same TASK_ID, with value "1".
		assertEquals("重新预约", text(used, R.id.tv_delete_orders));
		used.findViewById(R.id.tv_delete_orders).performClick();
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals("com.almefen.ui.OrderPickupActivity", again.getComponent().getClassName());
		assertEquals(toUse, again.getStringExtra("TASK_ID"));
		assertEquals("1", again.getStringExtra("value"));
	}

	@Test
	public void followAnOrderTimelineAndDetails() throws Exception {
		OtrdersDetailsActivity d = openOrder("TK0001", 2);
		final ListView flow = (ListView) page(d, 0).findViewById(R.id.list);
		// The timeline lists its seven steps newest first: row 0 is 服务完成, and row 6 is 订单已提交.
		TestServer.await("the timeline", () -> adapter(flow).getCount() == 7);
		assertEquals("服务完成", text(row(flow, 0), R.id.tv_top_name));
		assertEquals("订单已提交", text(row(flow, 6), R.id.tv_bottom_name));

		View details = details(d);
		assertEquals(TestServer.record("merchant", "SID", "M1").getString("PROV_NAME_SUM"), text(details, R.id.tv_shname));
		assertEquals("朗逸 1.6L 自动 舒适版", text(details, R.id.tv_type));
		assertEquals("已行驶30000km", text(details, R.id.tv_km));
		// The seeded order shows a coupon of 30 and a total of 285.
		assertEquals("-¥30", text(details, R.id.tv_youhuiquan));
		assertEquals("¥285", text(details, R.id.tv_countfee));
		assertEquals(1, adapter((ListView) details.findViewById(R.id.list1)).getCount());
		details.findViewById(R.id.ll_cardt).performClick();
		CarMesssageActivity car = next(d);
		assertEquals("沪A12345", text(car, R.id.tv_car));
		assertEquals("LSVAB4184F2000001", text(car, R.id.tv_jia));
		details.findViewById(R.id.ll_xingmu).performClick();
		OrderDetailsActivity items = next(d);
		assertEquals("¥285", text(items, R.id.tv_heji));
		assertEquals(1, adapter((ListView) items.findViewById(R.id.lv_upkeep_list)).getCount());
	}

	@Test
	public void refundOfABookedOrder() throws Exception {
		// A booked order makes three orders in all with the two seeded ones.
		final String task = paidOrder("2030-01-02 10:00");
		final View details = details(openOrder(task, 3));
		assertEquals(View.VISIBLE, details.findViewById(R.id.ll_tuikuang).getVisibility());
		details.findViewById(R.id.tv_tuikuang).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_oks).performClick();
		// The refund record is written first, then the answer hides the refund row, and a toast
		// confirms it.
		TestServer.await("the refund", () -> TestServer.record("refund", "TASK_ID", task) != null);
		TestServer.await("the answer", () -> details.findViewById(R.id.ll_tuikuang).getVisibility() == View.GONE);
		assertEquals("申请退款成功", ShadowToast.getTextOfLatestToast());
		// The refunded fee equals the order's fee of 300.
		assertEquals("300", TestServer.record("refund", "TASK_ID", task).getString("FEE"));

		// opened again, the order offers no second refund, and its code is no longer shown
		View again = details(openOrder(task, 3));
		assertEquals(View.GONE, again.findViewById(R.id.ll_tuikuang).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.ll_code).getVisibility());
	}

	@Test
	public void inspectionReportSitePhotosAndAdviser() throws Exception {
		OtrdersDetailsActivity d = openOrder("TK0001", 2);
		// State 79 opens the inspection report, state 78 the site photos and state 76 the adviser.
		step(d, "79");
		JianCeActivity report = next(d);
		final GridView kinds = (GridView) report.findViewById(R.id.gallery1);
		TestServer.await("the report", () -> kinds.getAdapter().getCount() == 6);
		int brakes = -1;
		for (int i = 0; i < kinds.getAdapter().getCount(); i++) {
			// The brake system is found by its PARENT text; its cell shows a problem count of 1.
			brakes = "制动系统".equals(((JSONObject) kinds.getAdapter().getItem(i)).optString("PARENT")) ? i : brakes;
		}
		assertEquals("1", text(row(kinds, brakes), R.id.tv_msg));
		kinds.performItemClick(row(kinds, brakes), brakes, brakes);
		JianCeDetailsActivity items = next(report);
		ListView list = (ListView) items.findViewById(R.id.list);
		assertEquals("刹车片厚度", text(row(list, 0), R.id.tv_type));
		assertEquals("偏薄", text(row(list, 0), R.id.tv_result));

		step(d, "78");
		XianChangImageActivity site = next(d);
		final GridView photos = (GridView) site.findViewById(R.id.gallery1);
		TestServer.await("the photos", () -> photos.getAdapter() != null);
		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(row(photos, 1), 1, 1);
		Intent viewer = shadowOf(site).getNextStartedActivity();
		// The viewer receives the URLs of both photos and the position of the tapped one.
		assertEquals(2, viewer.getStringArrayListExtra("imageUrlHD").size());
		assertEquals(1, viewer.getIntExtra("position", 0));

		step(d, "76");
		final GuWenActivity adviser = next(d);
		TestServer.await("the adviser", () -> text(adviser, R.id.tv_name).length() > 0);
		assertEquals("李师傅", text(adviser, R.id.tv_name));
		adviser.findViewById(R.id.tv_tel).performClick();
		// The phone tap asks for confirmation first; confirming starts ACTION_CALL on a tel: URI
		// for the adviser's number.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_oks).performClick();
		Intent call = shadowOf(adviser).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700001111", call.getDataString());
	}

	@Test
	public void commentWithRatingsTextAndPhotoThenReadIt() throws Exception {
		ListView unreview = orders(page(openOrders(), 3), 1);
		row(unreview, 0).findViewById(R.id.tv_orders_comments).performClick();
		// The comment screen is started by the orders activity that owns the list, reached here
		// through the list's context.
		final ActivityOrdersComments c = next((Activity) unreview.getContext());
		TestServer.await("the rating items", () -> text(c, R.id.tv_construction_quality).length() > 0);

		// an empty comment is refused
		c.findViewById(R.id.tv_publish_comments).performClick();
		assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
		assertNull(TestServer.record("review", "TASK_ID", "TK0001"));

		((RatingBar) c.findViewById(R.id.rb_construction_quality)).setRating(4);
		((RatingBar) c.findViewById(R.id.rb_store_service)).setRating(5);
		((RatingBar) c.findViewById(R.id.rb_store_environment)).setRating(3);
		// The overall bar averages the three ratings: (4 + 5 + 3) / 3 = 4.0.
		assertEquals(4.0f, ((RatingBar) c.findViewById(R.id.rb_comment_count)).getRating(), 0.05f);
		((TextView) c.findViewById(R.id.et_comments_content)).setText("换机油很快, 服务周到");

		// a photo from the album, through the multi-image picker
		File photo = new File(app.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		final String path = photo.getPath();
		// Every query to the "media" authority returns this one-row cursor with the photo's path;
		// MatrixCursor.addRow rejects a row whose length differs from the column count, so the
		// picker must ask for exactly one column.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor album = new MatrixCursor(columns);
				album.addRow(new Object[] { path });
				return album;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		});
		GridView grid = (GridView) c.findViewById(R.id.gv_addImage);
		// Cell 0 of the image grid opens a dialog whose album choice starts the picker for a
		// result.
		grid.performItemClick(row(grid, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_user_Album).performClick();
		Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(MultiplePickActivity.class.getName(),
				app.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
		MultiplePickActivity picker = Robolectric.buildActivity(MultiplePickActivity.class, new Intent(pick)).setup().get();
		GridView album2 = (GridView) picker.findViewById(R.id.gv_images);
		album2.performItemClick(row(album2, 0), 0, 0);
		picker.findViewById(R.id.title_right).performClick();
		// The picker's result is handed back by hand, and the grid then holds 2 cells.
		shadowOf(c).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(2, grid.getAdapter().getCount());

		// cancelled in the confirm dialog, the comment can still be published
		c.findViewById(R.id.tv_publish_comments).performClick();
		// Cancelling the confirm dialog leaves the publish button enabled, so a second attempt
		// goes through.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancle).performClick();
		assertTrue(c.findViewById(R.id.tv_publish_comments).isEnabled());
		c.findViewById(R.id.tv_publish_comments).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_oks).performClick();
		// The review may be stored before its image, so the test waits until the IMG array holds
		// one entry.
		TestServer.await("the photo", () -> {
			JSONObject review = TestServer.record("review", "TASK_ID", "TK0001");
			return review != null && review.optJSONArray("IMG").length() == 1;
		});
		JSONObject review = TestServer.record("review", "TASK_ID", "TK0001");
		assertEquals("换机油很快, 服务周到", review.getString("RV_CONTENT"));
		// RV_POINT stores the overall rating as "4.0", and the order is then marked as reviewed.
		assertEquals("4.0", review.getString("RV_POINT"));
		assertEquals("yes", TestServer.record("order", "TASK_ID", "TK0001").getString("CUST_REVIEWED"));

		// read it afterwards
		View details = details(openOrder("TK0001", 2));
		// From the reopened order's details, the comment row opens the stored comment with its
		// text, rating and single image.
		details.findViewById(R.id.ll_coment).performClick();
		final ActivityOrdersCommentsDetails mine = next((Activity) details.getContext());
		TestServer.await("my comment", () -> text(mine, R.id.tv_content).length() > 0);
		assertEquals("换机油很快, 服务周到", text(mine, R.id.tv_content));
		assertEquals(4.0f, ((RatingBar) mine.findViewById(R.id.rb_construction_quality)).getRating(), 0.05f);
		assertEquals(1, ((GridView) mine.findViewById(R.id.gv_addImage)).getAdapter().getCount());
	}

	@Test
	public void anExpiredLoginOpensTheLoginScreen() {
		// A token the server does not accept makes the orders request fail the login check.
		new DataConfig(app).saveUserToken("expired");
		final MyOtrdersActivity a = openOrders();
		TestServer.await("the login screen", () -> {
			// getNextStartedActivity removes each intent it returns, so every poll sees only what
			// started since the last one, and intents for other screens are dropped while waiting.
			Intent next = shadowOf(a).getNextStartedActivity();
			return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}
}
