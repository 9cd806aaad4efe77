package com.example.ptonenine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.app.yjy.game.MiYuGame;
import com.telnolin.h5android.miyugame.R;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** 游戏页面经 JS 接口 Android 调用 SDK（替身）的各项工作 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Role report as the page sends it: every field a string except the two times, which are
	 * numbers.
	 */
	static final String ROLE = "{\"uid\":\"u1\",\"serverId\":\"9\",\"serverName\":\"九区\",\"roleName\":\"张三\",\"roleId\":\"r1\","
			+ "\"level\":\"30\",\"partyName\":\"青龙帮\",\"gameName\":\"仙侠\",\"roleType\":\"战士\",\"vip\":\"2\","
			+ "\"gameMoney\":\"100\",\"roleCTime\":1600000000,\"roleChangeTime\":1600000100}";
	/**
	 * Order as the page sends it; amount and level are numbers, the rest strings.
	 */
	static final String ORDER = "{\"uid\":\"u1\",\"orderId\":\"o42\",\"amount\":600,\"productId\":\"p6\",\"productName\":\"元宝\","
			+ "\"productDesc\":\"60元宝\",\"yuanbao\":\"60\",\"vip\":\"2\",\"level\":30,\"partyName\":\"青龙帮\",\"roleId\":\"r1\","
			+ "\"roleName\":\"张三\",\"serverId\":\"9\",\"serverName\":\"九区\",\"content\":\"c\",\"balance\":\"5\",\"gameName\":\"仙侠\"}";

	ActivityController<MainActivity> controller;
	MainActivity activity;
	WebView webView;

	@Before
	public void launch() {
		// setup() runs create, start and resume, so start-up SDK calls are already logged when
		// each test begins.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.main_webview);
	}

	static List<String> sdkCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MiYuGame.TAG)) {
			calls.add(item.msg);
		}
		return calls;
	}

	/**
	 * Both page loads and javascript: calls to the page show up as the last loaded URL.
	 */
	String page() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void startShowsGamePage() {
		// The activity itself must be registered as the page's "Android" object.
		assertSame(activity, shadowOf(webView).getJavascriptInterface("Android"));
		assertTrue(sdkCalls().contains("splash[false]"));
		assertEquals("http://h5.gamesite.example/android-sdk/game/1216/index.html", page());
	}

	@Test
	public void sdkSignOutTellsPage() {
		activity.initClientSdk();
		assertTrue(sdkCalls().contains("onCreate[]"));
		MiYuGame.logout();
		assertEquals("javascript:centerSDK.logout()", page());
	}

	@Test
	public void signInGivesPageTheUser() throws Exception {
		activity.loginClientSdk();
		String url = page();
		assertTrue(url, url.startsWith("javascript:centerSDK.getUser(") && url.endsWith(")"));
		// Strips the javascript call wrapper to parse the JSON argument passed to getUser.
		JSONObject answer = new JSONObject(url.substring("javascript:centerSDK.getUser(".length(), url.length() - 1));
		assertEquals(1, answer.getInt("result"));
		JSONObject data = answer.getJSONObject("data");
		assertEquals(1216, data.getInt("channelId"));
		assertEquals("miyu", data.getString("channelType"));
		assertTrue(data.getString("userId").startsWith("guest-"));
		assertEquals(36, data.getString("sessionId").length());
	}

	@Test
	public void signInFailureCancelOrOtherResultGivesEmptyUser() {
		// A failure, a cancel, and a success answer whose result is 0 must all give the page
		// result 0 with empty data.
		for (String answer : new String[] { "failure", "cancel", "{\"result\":0}" }) {
			MiYuGame.nextLoginAnswer = answer;
			activity.loginClientSdk();
			assertEquals(answer, "javascript:centerSDK.getUser({\"result\":0,\"data\":{}})", page());
		}
	}

	@Test
	public void onlyGameSitePagesReachSdk() {
		List<String> before = sdkCalls();
		// The game host appears only in the path here, so a check on the page's host must refuse
		// it; none of the four calls may add an SDK log line.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://other.example/h5.gamesite.example/", null);
		activity.initClientSdk();
		activity.loginClientSdk();
		activity.createRoleSdk(ROLE);
		activity.paySdk(ORDER);
		assertEquals(before, sdkCalls());
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://h5.gamesite.example/android-sdk/game/1216/pay.html", null);
		activity.paySdk(ORDER);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void roleReportsReachSdkWithTheirAction() {
		activity.createRoleSdk(ROLE);
		activity.enterGameSdk(ROLE);
		activity.levelChangeSdk(ROLE);
		activity.exitGameSdk(ROLE);
		// The empty field between "100, " and the action is otherData; each report differs only in
		// its action number.
		String fields = "createRole[u1, 9, 九区, r1, 张三, 30, 青龙帮, 仙侠, 战士, 2, 100, , ";
		List<String> calls = sdkCalls();
		// Actions 2 through 5 must each appear among the logged role reports from the four calls
		// above.
		for (int action = 2; action <= 5; action++) {
			assertTrue(calls.toString(), calls.contains(fields + action + ", 1600000000, 1600000100]"));
		}
		// Text that is not JSON must end in the JSON-read toast instead of an exception.
		activity.createRoleSdk("{不是json");
		assertEquals("json读取异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paymentToastFollowsSdkAnswer() {
		activity.paySdk(ORDER);
		assertTrue(sdkCalls().contains("pay[u1, o42, 600, p6, 60元宝, 元宝, 60, 2, 30, 青龙帮, r1, 张三, 9, 九区, c, 5, 仙侠]"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		MiYuGame.nextPayPaid = true;
		activity.paySdk(ORDER);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// An order that is not JSON gives the payment-exception toast.
		activity.paySdk("订单");
		assertEquals("支付异常,请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keyPressExitsThroughSdk() {
		shadowOf(webView).setCanGoBack(true);
		SecurityManager before = System.getSecurityManager();
		// Turns System.exit into a SecurityException so the test JVM survives. checkPermission is
		// overridden empty so every other check, including restoring the old manager, is allowed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		// Records the last key pressed, so the catch block can show which key led to the exit.
		int pressed = KeyEvent.KEYCODE_VOLUME_UP;
		try {
			activity.onKeyDown(pressed, new KeyEvent(KeyEvent.ACTION_DOWN, pressed));
			pressed = KeyEvent.KEYCODE_BACK;
			activity.onKeyDown(pressed, new KeyEvent(KeyEvent.ACTION_DOWN, pressed));
			fail("the process did not end");
		} catch (SecurityException e) {
			// The volume key must not end the process; only the back key may, with status 0.
			assertEquals(KeyEvent.KEYCODE_BACK, pressed);
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(sdkCalls().contains("exitGame[]"));
		// goBack must have been called exactly once over both key presses.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleReachesSdk() {
		// Walks the activity through pause, stop, restart, resume and a new intent so each
		// callback is forwarded.
		controller.pause().stop().restart().resume().newIntent(new Intent("again"));
		activity.onActivityResult(7, Activity.RESULT_OK, null);
		activity.onBackPressed();
		controller.pause().stop().destroy();
		List<String> calls = sdkCalls();
		// "-1" is Activity.RESULT_OK as logged; "Intent { act=again }" is how Intent prints an
		// action-only intent.
		for (String call : new String[] { "onStart[]", "onResume[]", "onPause[]", "onStop[]", "onRestart[]",
				"onNewIntent[Intent { act=again }]", "onActivityResult[7, -1, null]", "onBackPressed[]", "onDestroy[]" }) {
			assertTrue(call + " in " + calls, calls.contains(call));
		}
	}
}
