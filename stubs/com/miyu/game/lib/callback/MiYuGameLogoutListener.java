/*
 * 游戏渠道 SDK 的替身（stand-in），见 README：账号注销的监听。
 */
package com.miyu.game.lib.callback;

public interface MiYuGameLogoutListener {
	void onLogoutSuccess();
}
