/*
 * Builds the username-registration page in code and returns its root view. The root RelativeLayout
 * pins a full-width submit button to the bottom and fits a ScrollView from the top down to that
 * button. The scroll content holds an input box, with an account row (label, field and an auto-get
 * button) and a password row split by a divider, and then a row with a show-password checkbox and
 * a protocol container. Widgets carry ResourceHelper ids so other code can find and wire them, and
 * ResourceHelper.init is called with the activity before each lookup. Side margins switch on
 * AppConfig.isLandscape, 35dp versus 10dp.
 */
package com.fentenix.openid.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentenix.pay.mobile.iapppaysecservice.res2jar.ResourceHelper;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.drawable.BackgroundDrawables;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.drawable.ButtonDrawables;
import com.fentenix.pay.mobile.iapppaysecservice.ui.MyEditText;
import com.fentenix.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DensityUtils;

/**
 * 注册新iapppay账号页面
 */
public class Apay_username_register_50 {

	/**
	 * Builds a fresh tree per call. Unlike the account page, it adds no title bar, sets no root
	 * background and attaches no listeners.
	 */
	public static View getView(Activity activity){

		RelativeLayout rel_root = new RelativeLayout(activity);

		rel_root.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		//滚动的View
		ScrollView scroll = new ScrollView(activity);
		ResourceHelper.init(activity);
		scroll.setId(ResourceHelper.getId_ID("scrollView"));
		scroll.setScrollbarFadingEnabled(false);

		RelativeLayout.LayoutParams scrollViewParams =
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ResourceHelper.init(activity);
		// The ABOVE rule anchors to "submit", which is only added at the end; RelativeLayout
		// resolves rules at layout time, so the order is fine as long as the id names match.
		scrollViewParams.addRule(RelativeLayout.ABOVE,ResourceHelper.getId_ID("submit"));
		// The one-argument addRule sets the verb to TRUE, which pins the scroll area to the
		// parent's top because there is no title bar.
		scrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		rel_root.addView(scroll, scrollViewParams);

		LinearLayout scrollViewRoot = new LinearLayout(activity);
		scrollViewRoot.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(scrollViewRoot, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The same dp scale as the account page: 35dp landscape sides, 20dp top, 5dp bottom and
		// small paddings, 10dp portrait sides.
		int set_account_left_margin = DensityUtils.dip2px(35, activity);
		int set_account_top_margin = DensityUtils.dip2px(20, activity);
		int set_account_bottom_margin = DensityUtils.dip2px(5, activity);
		int set_account_margin = DensityUtils.dip2px(10, activity);

		//openid borderBox
		LinearLayout openid_box = new LinearLayout(activity);
		ResourceHelper.init(activity);
		openid_box.setId(ResourceHelper.getId_ID("set_account"));
		openid_box.setOrientation(LinearLayout.VERTICAL);
		openid_box.setBackgroundDrawable(BackgroundDrawables.getInputBoxBackground(activity));

		LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		if(AppConfig.isLandscape)
		{
			boxParams.setMargins(set_account_left_margin, set_account_top_margin, set_account_left_margin, set_account_bottom_margin);
		}else
		{
			boxParams.setMargins(set_account_margin, set_account_top_margin, set_account_margin, set_account_bottom_margin);
		}

		scrollViewRoot.addView(openid_box,boxParams);


		//openid_row
		RelativeLayout openid_row1 = new RelativeLayout(activity);
		LinearLayout.LayoutParams row1Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		openid_box.addView(openid_row1,row1Params);

		//account
		TextView openid_layout_account_label = new TextView(activity);
		ResourceHelper.init(activity);
		openid_layout_account_label.setId(ResourceHelper.getId_ID("pay_account_text"));
		ResourceHelper.init(activity);
		openid_layout_account_label.setText(ResourceHelper.getStringID("pay_account_user_50", new Object[0]));
		openid_layout_account_label.setTextSize(17);
		// The label and field each get 5dp padding on all sides, where the password row uses a
		// single 5dp left row padding instead.
		openid_layout_account_label.setPadding(set_account_bottom_margin, set_account_bottom_margin, set_account_bottom_margin, set_account_bottom_margin);
		openid_layout_account_label.setTextColor(Color.parseColor("#575757"));
		RelativeLayout.LayoutParams openid_label_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		openid_row1.addView(openid_layout_account_label, openid_label_lp);

		EditText openid_layout_account_edit = new EditText(activity);
		ResourceHelper.init(activity);
		openid_layout_account_edit.setId(ResourceHelper.getId_ID("pay_account"));
		openid_layout_account_edit.setTextSize(16);
		openid_layout_account_edit.setTextColor(Color.parseColor("#000000"));
		// Alpha 00 makes the field's background fully transparent, so the input box background
		// shows through.
		openid_layout_account_edit.setBackgroundColor(Color.parseColor("#00000000"));
		ResourceHelper.init(activity);
		openid_layout_account_edit.setHint(ResourceHelper.getStringID("pay_account_hint_50", new Object[0]));
		openid_layout_account_edit.setSingleLine(true);
		openid_layout_account_edit.setPadding(set_account_bottom_margin, set_account_bottom_margin, set_account_bottom_margin, set_account_bottom_margin);
		openid_layout_account_edit.setHintTextColor(Color.parseColor("#a9a9a9"));
		InputFilter[] filter_account = new InputFilter[1];
		// Caps the account at 16 characters; setFilters replaces rather than extends any existing
		// filters.
		filter_account[0] = new LengthFilter(16);
		openid_layout_account_edit.setFilters(filter_account);
		openid_layout_account_edit.setKeyListener(new RegisterAccountKeyListener());

		RelativeLayout.LayoutParams openid_account_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ResourceHelper.init(activity);
		// RIGHT_OF anchors to the label's "pay_account_text" id set above. With MATCH_PARENT
		// width, the field spans from the label's right edge to the row's right edge.
		openid_account_lp.addRule(RelativeLayout.RIGHT_OF, ResourceHelper.getId_ID("pay_account_text"));
		openid_row1.addView(openid_layout_account_edit,openid_account_lp);

		Button auto_getBtn = new Button(activity);
		
		ResourceHelper.init(activity);
		auto_getBtn.setId(ResourceHelper.getId_ID("auto_get"));
		auto_getBtn.setTextSize(15);
		ResourceHelper.init(activity);
		auto_getBtn.setText(ResourceHelper.getStringID("pay_auto_get_50", new Object[0]));
		auto_getBtn.setTextColor(Color.parseColor("#4e7085"));
		// The 7dp padding is reused below for the submit button and as its bottom margin.
		int set_account_padding = DensityUtils.dip2px(7, activity);
		auto_getBtn.setPadding(set_account_padding, set_account_padding, set_account_padding, set_account_padding);



		// Two three-stop, top-to-bottom gradients with the same border colour are built: gd from
		// color1 to color3 and gd2 from the shine colours. Both are handed to
		// ButtonDrawables.createStateBackground, which combines them into the button's background.
		int shine=Color.parseColor("#c3f1f8");
		int darkshine=Color.parseColor("#84b9c1");
		int pressdark = Color.parseColor("#9cd5dd");

		int color1 = Color.parseColor("#e2eff5");
		int	color2 = Color.parseColor("#cbe3f2");
		int color3 = Color.parseColor("#b1d1ea");
		int bordershadow = Color.parseColor("#c7d2d6");

		int colors2[] = new int[]{color1,color2,color3};
		GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM, colors2);
		gd.setShape(GradientDrawable.RECTANGLE);
		// The stroke width 2 is in raw pixels, not dp, so the border is thinner on dense screens.
		gd.setStroke(2, bordershadow);
		int colors3[] =new int[]{shine,darkshine,pressdark};
		GradientDrawable gd2 = new GradientDrawable(Orientation.TOP_BOTTOM, colors3);
		gd2.setShape(GradientDrawable.RECTANGLE);
		gd2.setStroke(2, bordershadow);

		auto_getBtn.setBackgroundDrawable(ButtonDrawables.createStateBackground(gd, gd2));

		RelativeLayout.LayoutParams relLl2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The one-argument form sets the verb to TRUE, pinning the button to the row's right edge;
		// as the last child added, it is drawn above the field.
		relLl2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		openid_row1.addView(auto_getBtn,relLl2);

		View view2 = new View(activity);
		view2.setBackgroundColor(Color.parseColor("#b0b0b0"));
		// The divider is 1 raw pixel high at every density.
		openid_box.addView(view2,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));


		LinearLayout openid_row2 = new LinearLayout(activity);
		openid_row2.setOrientation(LinearLayout.HORIZONTAL);
		openid_row2.setPadding(set_account_bottom_margin, 0, 0, 0);
		LinearLayout.LayoutParams row2Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		openid_box.addView(openid_row2,row2Params);

		//password
		TextView openid_layout_password_label = new TextView(activity);
		ResourceHelper.init(activity);
		openid_layout_password_label.setText(ResourceHelper.getStringID("pay_login_pwd_50", new Object[0]));
		openid_layout_password_label.setTextSize(17);

		openid_layout_password_label.setTextColor(Color.parseColor("#575757"));
		LinearLayout.LayoutParams openid_pw_label_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		openid_row2.addView(openid_layout_password_label, openid_pw_label_lp);

		MyEditText openid_layout_password_edit = new MyEditText(activity,null);
		ResourceHelper.init(activity);
		openid_layout_password_edit.setId(ResourceHelper.getId_ID("pay_pwd"));
		openid_layout_password_edit.setTextSize(16);
		openid_layout_password_edit.setTextColor(Color.parseColor("#000000"));
		openid_layout_password_edit.setBackgroundColor(Color.parseColor("#00000000"));
		ResourceHelper.init(activity);
		openid_layout_password_edit.setHint(ResourceHelper.getStringID("pay_account_password_hint_50", new Object[0]));
		openid_layout_password_edit.setSingleLine(true);
		openid_layout_password_edit.setHintTextColor(Color.parseColor("#a9a9a9"));
		InputFilter[] filter = new InputFilter[1];
		filter[0] = new LengthFilter(16);
		openid_layout_password_edit.setFilters(filter);
		// The 16-character cap matches the account field, and key input is governed by
		// RegisterPasswordKeyListener2. The field has no left margin here, unlike the account
		// page's password field.
		openid_layout_password_edit.setKeyListener(new RegisterPasswordKeyListener2());
		LinearLayout.LayoutParams password_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		openid_row2.addView(openid_layout_password_edit, password_lp);


		RelativeLayout liang_bottom = new RelativeLayout(activity);
		ResourceHelper.init(activity);
		liang_bottom.setId(ResourceHelper.getId_ID("check"));
		// The side margins repeat the box's, so the checkbox row lines up with the box in both
		// orientations.
		LinearLayout.LayoutParams ll_bottom = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(AppConfig.isLandscape)
		{
			ll_bottom.setMargins(set_account_left_margin, 0, set_account_left_margin, 0);
		}else
		{
			ll_bottom.setMargins(set_account_margin, 0, set_account_margin, 0);
		}
		scrollViewRoot.addView(liang_bottom,ll_bottom);

		CheckBox cb_xianshi = new CheckBox(activity);
		ResourceHelper.init(activity);
		cb_xianshi.setId(ResourceHelper.getId_ID("display_pwd_check"));
		cb_xianshi.setTextColor(Color.parseColor("#575757"));
		cb_xianshi.setTextSize(16);
		ResourceHelper.init(activity);
		cb_xianshi.setText(ResourceHelper.getStringID("pay_pwd_display_text", new Object[0]));
		// Starts checked, the opposite of the account page's default.
		cb_xianshi.setChecked(true);
		RelativeLayout.LayoutParams ll_cb = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll_cb.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		liang_bottom.addView(cb_xianshi,ll_cb);

		// A horizontal container aligned to the right, opposite the checkbox. No children are
		// added in this method, so with WRAP_CONTENT it takes no width until something is placed
		// in it through its "protocol_check_ly" id.
		LinearLayout ll_xieyi = new LinearLayout(activity);
		ResourceHelper.init(activity);
		ll_xieyi.setId(ResourceHelper.getId_ID("protocol_check_ly"));
		ll_xieyi.setOrientation(LinearLayout.HORIZONTAL);
		// A new params object is needed here; the checkbox still holds the old ll_cb, and adding
		// ALIGN_PARENT_RIGHT to it would pull the checkbox to the right as well.
		ll_cb = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll_cb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		liang_bottom.addView(ll_xieyi,ll_cb);


		Button submit_btn = new Button(activity);
		ResourceHelper.init(activity);
		submit_btn.setId(ResourceHelper.getId_ID("submit"));
		ResourceHelper.init(activity);
		submit_btn.setText(ResourceHelper.getStringID("pay_btn_reg_50", new Object[0]));
		submit_btn.setTextSize(20);
		submit_btn.setTextColor(Color.parseColor("#cc6600"));
		submit_btn.setPadding(set_account_padding, set_account_padding, set_account_padding, set_account_padding);
		submit_btn.setBackgroundDrawable(ButtonDrawables.getSubmitButtonBackground(activity));

		RelativeLayout.LayoutParams params_submit_btn =
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(AppConfig.isLandscape)
		{
			// The side margins match the box above, and the bottom margin reuses the 7dp padding
			// value to lift the button off the screen edge.
			params_submit_btn.setMargins(set_account_left_margin, 0, set_account_left_margin, set_account_padding);
		}else
		{
			params_submit_btn.setMargins(set_account_margin, 0, set_account_margin, set_account_padding);
		}
		// Pinned to the bottom outside the ScrollView, so the button stays visible while the form
		// scrolls. Its "submit" id bounds the ScrollView's ABOVE rule.
		params_submit_btn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);

		rel_root.addView(submit_btn,params_submit_btn);
		return rel_root;
	}

}
