package com.jaldano.aow.library;

import android.app.Activity;
import android.os.Bundle;

import cn.norvato.aow.I360;

import com.jaldano.aow.R;

public class aow extends Activity {
	private static aow s_Instance = null;

	public static aow getInstance() {
		return s_Instance;
	}

	public static String getAppName() {
		return s_Instance.getString(R.string.app_name);
	}

	public static int getAppIcon() {
		return R.drawable.icon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_Instance = this;
		new I360(this);
	}
}
