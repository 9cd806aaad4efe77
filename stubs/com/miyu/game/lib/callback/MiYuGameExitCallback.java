/*
 * 游戏渠道 SDK 的替身（stand-in），见 README：确认退出的回调。
 */
package com.miyu.game.lib.callback;

public interface MiYuGameExitCallback {
	void exitGame();
}
