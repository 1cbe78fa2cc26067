/*
 * Stand-in for the 360 game SDK (a sign-in and billing service, not rebuilt here):
 * the SDK's screen for login and pay; here an empty Activity that only shows it was opened.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
