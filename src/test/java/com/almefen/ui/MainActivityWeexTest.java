/*
 * Runs MainActivity under Robolectric and calls its event module through
 * mWeexInstance.callModuleMethod, as a page script would. It then checks the module's side effects
 * and the answers it returns through one JSCallback. Every answer is appended to answers in
 * arrival order. answer(n) waits for the n-th one, because many answers come from server calls or
 * other threads. call runs the main looper after each call, so posted UI work such as dialogs,
 * toasts and started activities has happened before the assertions. Setup resets the server, the
 * shared page lists and the first-run flag, and opens a first page; teardown clears PayTask's paid
 * flag.
 */
package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.almefen.R;
import com.almefen.TestServer;
import com.ab.global.AbAppConfig;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Weex front end's jobs: a page (here the test) calls the event module's methods through the
 * Weex stand-in of the MainActivity it runs in, as the engine hands a page's call on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityWeexTest {

	private MainActivity page;
	/**
	 * Answers from all of a test's calls, in the order they arrive; answer(n) counts from 1.
	 */
	private final List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
	/**
	 * One callback shared by all calls; each answer the module sends is cast to a Map.
	 */
	private final JSCallback callback = new JSCallback() {
		@SuppressWarnings("unchecked")
		@Override
		public void invoke(Object data) {
			answers.add((Map<String, Object>) data);
		}
	};

	@Before
	public void openFirstPage() {
		TestServer.reset();
		// activityList and activityMap are static and would otherwise carry pages over from
		// earlier tests; the push and pop tests count activityList.
		Constants.activityList.clear();
		Constants.activityMap.clear();
		// Set before opening, so the first page starts as it would on a later run of the app.
		new DataConfig(RuntimeEnvironment.getApplication()).setIsFirst(false);
		page = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	@After
	public void unpaid() {
		// The paid flag is static, so leaving it set would make later pay tests succeed.
		PayTask.setPaidForTest(false);
	}

	private MainActivity open(Intent intent) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// setup() takes the page through onCreate to onResume; idling the looper then lets the
		// work it posted on start finish.
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Object call(MainActivity on, String method, Object... args) throws Exception {
		// The return value matters for synchronous methods such as getPushMessage; asynchronous
		// ones answer through the callback instead.
		Object result = on.mWeexInstance.callModuleMethod("event", method, args);
		idle();
		return result;
	}

	/** The page's n-th answer, once it has come (from the server or another thread). */
	private Map<String, Object> answer(final int n) {
		// Waiting on the count lets answers from the server or a worker thread arrive in time; the
		// index is n − 1 because n counts from 1.
		TestServer.await("answer " + n, () -> answers.size() >= n);
		return answers.get(n - 1);
	}

	@Test
	public void requestReachesTheServerAndAnswersOkWithItsReply() throws Exception {
		// PARAMS is itself a JSON string nested inside the request JSON.
		call(page, "request", new JSONObject().put("CODE", "customLogin").put("PARAMS",
				new JSONObject().put("CUST_ID", TestServer.PHONE).put("PASSWORD", TestServer.PASSWORD).toString()), callback);
		Map<String, Object> reply = answer(1);
		assertEquals(true, reply.get("ok"));
		// data is the server's raw reply as a string. Code 0 means success, and details holds the
		// TOKEN the server recorded against this phone.
		JSONObject data = new JSONObject((String) reply.get("data"));
		assertEquals(0, data.getInt("code"));
		assertEquals(TestServer.PHONE, TestServer.record("token", "TOKEN", data.getJSONObject("details").getString("TOKEN")).getString("CUST_ID"));
	}

	@Test
	public void requestAnswersNotOkWhenTheServerCannotBeReached() throws Exception {
		// Nothing is expected to listen on loopback port 9, so the connection fails and the module
		// answers ok false with the library's connect-exception text.
		Constants.URL = "http://127.0.0.1:9/ws";
		call(page, "request", new JSONObject().put("CODE", "customLogin").put("PARAMS", "{}"), callback);
		Map<String, Object> reply = answer(1);
		assertEquals(false, reply.get("ok"));
		assertEquals(AbAppConfig.CONNECT_EXCEPTION, reply.get("data"));
	}

	@Test
	public void uploadImageSendsEachImageThenAnswersOk() throws Exception {
		String token = TestServer.login(page);
		// The review starts with an empty IMG array, so the count after the upload equals the
		// number of images sent.
		TestServer.add("review", new JSONObject().put("REVIEW_ID", "RW7").put("CUST_ID", TestServer.PHONE).put("IMG", new JSONArray()));
		JSONArray localIds = new JSONArray();
		for (String name : new String[] { "a.png", "b.png" }) {
			File file = new File(Constants.saveImagesFilePath, name);
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
			localIds.put("file://" + file);
		}
		call(page, "uploadImage", new JSONObject().put("localIds", localIds).put("TOKEN", token)
				.put("CUST_ID", TestServer.PHONE).put("TASK_ID", "").put("REVIEW_ID", "RW7"), callback);
		assertEquals("ok", answer(1).get("errMsg"));
		// Two local ids end up as two images on the review.
		assertEquals(2, TestServer.record("review", "REVIEW_ID", "RW7").getJSONArray("IMG").length());
	}

	@Test
	public void pushOpensANewPageAndPopGoesBack() throws Exception {
		// A url with no scheme gets http: in front, as the started intent's Uri shows.
		call(page, "push", new JSONObject().put("url", "//m.example/weex/ecar/build/detail.js").put("refresh", "yes"));
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://m.example/weex/ecar/build/detail.js", next.getStringExtra("Uri"));
		MainActivity detail = open(next);
		// Opening the pushed page adds it to activityList, which now holds the first page and the
		// detail.
		assertEquals(2, Constants.activityList.size());

		// pop finishes only the top page; with refresh set to yes, it also sets the static
		// Constants.refresh.
		call(detail, "pop", new JSONObject().put("refresh", "yes"));
		assertTrue(detail.isFinishing());
		assertFalse(page.isFinishing());
		assertEquals(1, Constants.activityList.size());
		assertTrue(Constants.refresh);
	}

	@Test
	public void pushKeepsASecurePageSecure() throws Exception {
		// An explicit https url is passed on unchanged.
		call(page, "push", new JSONObject().put("url", "https://m.example/weex/ecar/build/detail.js"));
		assertEquals("https://m.example/weex/ecar/build/detail.js", shadowOf(page).getNextStartedActivity().getStringExtra("Uri"));
	}

	@Test
	public void popToAPageNoLongerOpenGoesBackOnePage() throws Exception {
		// The detail page is opened and then popped, so detail.js is no longer open when other
		// asks to go back to it.
		MainActivity detail = open(new Intent(page, MainActivity.class).putExtra("Uri", "http://m.example/detail.js"));
		call(detail, "pop", new JSONObject());
		MainActivity other = open(new Intent(page, MainActivity.class).putExtra("Uri", "http://m.example/other.js"));

		// With no open page named detail.js, only other finishes, leaving the first page alone in
		// the list.
		call(other, "pop", new JSONObject().put("backdepart", "detail.js"));
		assertTrue(other.isFinishing());
		assertFalse(page.isFinishing());
		assertEquals(1, Constants.activityList.size());
	}

	@Test
	public void alertAnswersTheButtonTapped() throws Exception {
		call(page, "alert", new JSONObject().put("title", "提示").put("message", "确定删除吗?")
				.put("okTitle", "删除").put("cancelTitle", "取消"), callback);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// choose_oks is the confirm button. Tapping it answers result ok right away and dismisses
		// the dialog.
		dialog.findViewById(R.id.choose_oks).performClick();
		assertEquals("ok", answers.get(0).get("result"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void loadingShowsUntilRemoved() throws Exception {
		call(page, "loading", new JSONObject());
		// Constants.loading is the shared progress dialog that rmloading hides.
		assertTrue(Constants.loading.isShowing());
		call(page, "rmloading");
		assertFalse(Constants.loading.isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void makeCodeImageWritesAQrImageFile() throws Exception {
		call(page, "makeCodeImage", new JSONObject().put("code", "BOOK-2046"), callback);
		String image = (String) answers.get(answers.size() - 1).get("image");
		Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(image.replace("file://", "")));
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Decoding gives back the code text that was sent, so the file holds a readable QR code of
		// it.
		assertEquals("BOOK-2046", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
	}

	@Test
	public void getLocationAnswersTheFix() throws Exception {
		// The location permission is granted first. The answer carries status OK, a city, and lat
		// and lng as strings.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		call(page, "getLocation", callback);
		Map<String, Object> fix = answer(1);
		assertEquals("OK", fix.get("status"));
		assertEquals("上海市", fix.get("city"));
		assertEquals("31.236936", fix.get("lat"));
		assertEquals("121.480364", fix.get("lng"));
	}

	@Test
	public void startNaviSaysTheMapAppIsMissing() throws Exception {
		call(page, "startNavi", new JSONObject().put("LONGITUDE", "121.47").put("LATITUDE", "31.23")
				.put("lng", "121.48").put("lat", "31.24").put("ADDR", "人民广场店"));
		// The toast says the map app is missing or too old, and the loading dialog must not be
		// left showing.
		TestServer.await("the navigation's answer", () -> "您尚未安装百度地图app或app版本过低".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Constants.loading.isShowing());
	}

	@Test
	public void payIsUnpaidWithoutWeChatOrAlipay() throws Exception {
		// Without the WeChat client, the module shows a toast and answers fail straight away on
		// the main thread, so answers.get(0) is read directly.
		call(page, "pay", new JSONObject().put("payWay", "wx").put("trade_id", "T1").put("price", "1000"), callback);
		assertEquals("未安装微信客户端！", ShadowToast.getTextOfLatestToast());
		assertEquals("fail", answers.get(0).get("result"));

		call(page, "pay", new JSONObject().put("payWay", "ali").put("trade_id", "T1").put("price", "1000"), callback);
		// The Alipay path answers later, which is why this reads answer(2).
		assertEquals("fail", answer(2).get("result"));
	}

	@Test
	public void aliPayAnswersOkOnlyWhenPaid() throws Exception {
		// With the flag set, PayTask reports a payment, so aliPay answers ok; unpaid clears the
		// flag again.
		PayTask.setPaidForTest(true);
		call(page, "aliPay", "T2", "2500", callback);
		assertEquals("ok", answer(1).get("result"));
	}

	@Test
	public void shareSaysWeChatIsNotInstalled() throws Exception {
		call(page, "share", new JSONObject().put("scene", "shareFriends").put("title", "e养车")
				.put("desc", "保养洗车").put("shareUrl", "http://m.example/s").put("imgUrl", ""), callback);
		// Sharing to friends without the client only shows a toast; no answer is checked.
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushAliasAndMessage() throws Exception {
		call(page, "setPushUserid", new JSONObject().put("custId", "13800000000"));
		// The alias is read from JPushInterface's static field by reflection.
		Field alias = JPushInterface.class.getDeclaredField("alias");
		alias.setAccessible(true);
		assertEquals("13800000000", alias.get(null));

		// bdpush returns the stored push message's fields, plus errMsg ok.
		new DataConfig(page).setPushMessage("{\"TASK_ID\":\"77\"}");
		call(page, "bdpush", callback);
		assertEquals("77", answers.get(0).get("TASK_ID"));
		assertEquals("ok", answers.get(0).get("errMsg"));
		call(page, "clearPushMessage");
		// After clearing, getPushMessage returns the string of an empty JSON object.
		assertEquals("{}", call(page, "getPushMessage"));
	}
}
