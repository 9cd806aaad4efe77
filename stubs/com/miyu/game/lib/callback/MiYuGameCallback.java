/*
 * 游戏渠道 SDK 的替身（stand-in），见 README：登录与支付的回调。
 */
package com.miyu.game.lib.callback;

public interface MiYuGameCallback {
	void onMiYuGameSucess(String object);

	void onMiYuGameFailure();

	void onMiYuGameCancel();
}
