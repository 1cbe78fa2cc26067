/*
 * Builds a 40dp title bar: a vertical LinearLayout whose title text fills the height left by a 1dp
 * blue line drawn beneath it. The text is white, 18sp and centred but left empty here, so callers
 * set it through the "t_title" id.
 */
package com.fentenix.openid.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.pay.mobile.iapppaysecservice.res2jar.ResourceHelper;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.drawable.BackgroundDrawables;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DensityUtils;

/**
 * 标题栏布局
 */
public class Apay_type_titlebar {

	public static View getView(Activity activity){

		LinearLayout title_root = new LinearLayout(activity);
		// The fixed 40dp height sits on the bar itself; when it is added to a frame without
		// explicit params, these params are the ones that frame uses.
		title_root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(40,activity)));
		ResourceHelper.init(activity);
		title_root.setId(ResourceHelper.getId_ID("titlebar"));
		int margin = DensityUtils.dip2px(5, activity);
		title_root.setPadding(margin, 0, margin, 0);
		title_root.setOrientation(LinearLayout.VERTICAL);
		title_root.setBackgroundDrawable(BackgroundDrawables.getTitleBarBackground(activity));

		TextView payName = new TextView(activity);
		ResourceHelper.init(activity);
		payName.setId(ResourceHelper.getId_ID("t_title"));
		// Zero height with weight 1 gives the text all the height the line does not take: 40dp
		// minus the 1dp line, or 39dp.
		payName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		payName.setTextSize(18);
		payName.setTextColor(Color.parseColor("#ffffff"));
		payName.setGravity(Gravity.CENTER);
		
		title_root.addView(payName);
		//线条
		int margin2 = DensityUtils.dip2px(1, activity);
		View v1= new View(activity);
		LinearLayout.LayoutParams  linearParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,margin2);
		v1.setLayoutParams(linearParams);
		// The margins are set on the params object already given to v1; since v1 is not yet laid
		// out, they are in effect at its first layout.
		linearParams.leftMargin=margin2;//左边距
		linearParams.rightMargin=margin2;//右边距
		v1.setBackgroundColor(Color.parseColor("#0c9efe"));
		title_root.addView(v1);
		return title_root;
	}
}
