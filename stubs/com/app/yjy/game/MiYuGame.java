/*
 * 替身（stand-in）：游戏渠道 SDK 的登录与支付服务，不是真正的 SDK（见 README）。
 * 只有 MainActivity 调用的成员。每次调用都记入 android.util.Log（标签 MiYuGame）；
 * 保存注销监听，logout() 像 SDK 的账号界面那样注销玩家；登录回答本地游客；
 * 支付一律回答未支付，只有测试自己的调用可让下一次回答已支付；退出时像确认退出那样调用回调。
 */
package com.app.yjy.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miyu.game.lib.callback.MiYuGameCallback;
import com.miyu.game.lib.callback.MiYuGameExitCallback;
import com.miyu.game.lib.callback.MiYuGameLogoutListener;

import java.util.Arrays;
import java.util.UUID;

public final class MiYuGame {
	public static final String TAG = "MiYuGame";
	private static final String GUEST_ID = "guest-" + UUID.randomUUID().toString().substring(0, 8);
	private static MiYuGameLogoutListener logoutListener;
	/** 下一次登录的回答：null 为本地游客登录，"failure"、"cancel"，或原样交回的应答 JSON */
	public static String nextLoginAnswer;
	/** 下一次支付是否回答已支付，只有测试自己的调用可置为 true */
	public static boolean nextPayPaid;

	private MiYuGame() {
	}

	private static void log(String call, Object... args) {
		Log.i(TAG, call + Arrays.toString(args));
	}

	public static void splash(Activity activity, boolean landscape) {
		log("splash", landscape);
	}

	public static void onCreate(Context context, MiYuGameLogoutListener listener) {
		log("onCreate");
		logoutListener = listener;
	}

	/** 像 SDK 的账号界面那样注销当前玩家 */
	public static void logout() {
		log("logout");
		if (logoutListener != null) {
			logoutListener.onLogoutSuccess();
		}
	}

	public static void login(Context context, MiYuGameCallback callback) {
		log("login");
		String answer = nextLoginAnswer;
		nextLoginAnswer = null;
		if (answer == null) {
			callback.onMiYuGameSucess("{\"result\":1,\"userid\":\"" + GUEST_ID + "\",\"sessionid\":\"" + UUID.randomUUID() + "\"}");
		} else if (answer.equals("failure")) {
			callback.onMiYuGameFailure();
		} else if (answer.equals("cancel")) {
			callback.onMiYuGameCancel();
		} else {
			callback.onMiYuGameSucess(answer);
		}
	}

	public static void createRole(Context context, String uid, String serverId, String serverName, String roleId,
			String roleName, String level, String partyName, String gameName, String roleType, String vip,
			String gameMoney, String otherData, int action, long roleCTime, long roleChangeTime) {
		log("createRole", uid, serverId, serverName, roleId, roleName, level, partyName, gameName, roleType, vip,
				gameMoney, otherData, action, roleCTime, roleChangeTime);
	}

	public static void pay(Context context, String uid, String orderId, int amount, String productId,
			String productDesc, String productName, String yuanbao, String vip, int level, String partyName,
			String roleId, String roleName, String serverId, String serverName, String content, String balance,
			String gameName, MiYuGameCallback callback) {
		log("pay", uid, orderId, amount, productId, productDesc, productName, yuanbao, vip, level, partyName, roleId,
				roleName, serverId, serverName, content, balance, gameName);
		if (nextPayPaid) {
			nextPayPaid = false;
			callback.onMiYuGameSucess("{\"result\":1,\"orderId\":\"" + orderId + "\"}");
		} else {
			callback.onMiYuGameFailure();
		}
	}

	public static void exitGame(Activity activity, MiYuGameExitCallback callback) {
		log("exitGame");
		callback.exitGame();
	}

	public static void onStart(Activity activity) {
		log("onStart");
	}

	public static void onResume(Activity activity) {
		log("onResume");
	}

	public static void onPause(Activity activity) {
		log("onPause");
	}

	public static void onStop(Activity activity) {
		log("onStop");
	}

	public static void onRestart(Activity activity) {
		log("onRestart");
	}

	public static void onNewIntent(Intent intent, Activity activity) {
		log("onNewIntent", intent);
	}

	public static void onBackPressed(Activity activity) {
		log("onBackPressed");
	}

	public static void onDestroy(Activity activity) {
		log("onDestroy");
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		log("onActivityResult", requestCode, resultCode, data);
	}
}
