/*
 * Stand-in for the 360 game SDK (a sign-in and billing service, not rebuilt here):
 * the callback through which the SDK hands its answers back to the game.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
